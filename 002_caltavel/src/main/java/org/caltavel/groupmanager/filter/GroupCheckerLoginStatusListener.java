package org.caltavel.groupmanager.filter;

import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

import org.caltavel.web.base.filters.login.LoginStatusListener;

/**
 * GroupCheckerFilter asks the group manager on every request and keeps nothing per session, so a
 * login change is only logged.
 */
public class GroupCheckerLoginStatusListener implements LoginStatusListener {

    private static final Logger logger = Logger.getLogger(GroupCheckerLoginStatusListener.class.getName());
    private final HttpSession session;

    public GroupCheckerLoginStatusListener(HttpSession session) {
        this.session = session;
    }

    public HttpSession getSession() {
        return session;
    }

    public void loginStatusChanged(String userName) {
        logger.info("Session " + session.getId() + " is now signed in as " + userName);
    }
}
