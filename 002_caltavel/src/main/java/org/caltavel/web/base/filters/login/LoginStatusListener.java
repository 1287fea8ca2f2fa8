package org.caltavel.web.base.filters.login;

import javax.servlet.http.HttpSession;

/**
 * Receives login changes and is tied to one HTTP session through getSession.
 */
public interface LoginStatusListener {
    HttpSession getSession();
    void loginStatusChanged(String userName);
}
