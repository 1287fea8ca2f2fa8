/*
 * Registers a preferences login listener with LoginFilter for every new HTTP session.
 */
package org.caltavel.web.base.preferences.filter;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.caltavel.web.base.filters.login.LoginFilter;

public class PreferencesSessionListener implements HttpSessionListener {
    public PreferencesSessionListener() {
    }

    public void sessionCreated(HttpSessionEvent httpSessionEvent) {
        LoginFilter.addLoginStatusListener(new PreferencesLoginStatusListener(httpSessionEvent.getSession()));
    }

    /**
     * Nothing is unregistered here when a session ends.
     */
    public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
    }
}
