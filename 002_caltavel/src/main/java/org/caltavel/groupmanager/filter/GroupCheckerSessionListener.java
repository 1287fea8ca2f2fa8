/*
 * Registers with LoginFilter, for each new HTTP session, a GroupCheckerLoginStatusListener bound
 * to that session. sessionDestroyed does nothing.
 */
package org.caltavel.groupmanager.filter;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.caltavel.web.base.filters.login.LoginFilter;

public class GroupCheckerSessionListener implements HttpSessionListener {

    public void sessionCreated( HttpSessionEvent httpSessionEvent ) {
        LoginFilter.addLoginStatusListener( new GroupCheckerLoginStatusListener( httpSessionEvent.getSession() ) );
    }

    public void sessionDestroyed( HttpSessionEvent httpSessionEvent ) {
    }

}
