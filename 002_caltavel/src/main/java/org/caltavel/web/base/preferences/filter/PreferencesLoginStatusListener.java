package org.caltavel.web.base.preferences.filter;

import javax.servlet.http.HttpSession;

import org.caltavel.web.base.filters.login.LoginStatusListener;
import org.caltavel.web.base.preferences.PreferencesUtils;

/**
 * On a login change, the session's preference beans load the saved values of the user now signed
 * in, when PreferencesUtils next hands them out.
 */
public class PreferencesLoginStatusListener implements LoginStatusListener {

    private final HttpSession session;

    public PreferencesLoginStatusListener(HttpSession session) {
        this.session = session;
    }

    public HttpSession getSession() {
        return session;
    }

    public void loginStatusChanged(String userName) {
        session.removeAttribute(PreferencesUtils.LOADED_FOR_USER);
    }
}
