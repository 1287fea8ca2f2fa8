/*
 * Tests sign-in through LoginFilter and the CAS server at StandIns.url(). A validated ticket signs
 * the session in and notifies that session's login-status listeners. An unconfirmed ticket, or a
 * request without a session, signs nobody in.
 */
package org.caltavel.web.base.filters.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.caltavel.groupmanager.filter.GroupCheckerLoginStatusListener;
import org.caltavel.web.base.WebApp;
import org.caltavel.web.base.preferences.PreferencesUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class LoginFilterTest {

    @Test
    public void signInThroughTheServerTellsTheSessionsListeners() throws Exception {
        final List<String> logged = new ArrayList<String>();
        // Collects what GroupCheckerLoginStatusListener logs, to check that it heard the sign-in
        // exactly once.
        Logger.getLogger(GroupCheckerLoginStatusListener.class.getName()).addHandler(new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        WebApp app = new WebApp();
        MockHttpSession session = app.newSession();
        // A stale marker that PreferencesLoginStatusListener must remove when the login changes.
        session.setAttribute(PreferencesUtils.LOADED_FOR_USER, "values of an earlier user");
        assertNull(LoginFilter.userName(app.request(session, "/index.jsp")));

        MockHttpServletResponse response = app.signIn(session, "jdoe");

        // After validation the browser goes back to the page first asked for, with tab=1 kept and
        // the ticket gone.
        assertEquals("http://localhost/index.jsp?tab=1", response.getRedirectedUrl());
        assertEquals("jdoe", LoginFilter.getSessionUserName(app.request(session, "/index.jsp")));
        assertNull(session.getAttribute(PreferencesUtils.LOADED_FOR_USER));
        assertEquals("[Session " + session.getId() + " is now signed in as jdoe]", logged.toString());
    }

    @Test
    public void unconfirmedTicketsSignNobodyInAndAskingMakesNoSession() throws Exception {
        WebApp app = new WebApp();
        MockHttpSession session = app.newSession();
        // The forged ticket is not confirmed, yet the page is still served.
        assertEquals("page", app.get(session, "/index.jsp?ticket=ST-forged").getContentAsString());
        assertNull(LoginFilter.userName(app.request(session, "/index.jsp")));
        MockHttpServletRequest noSession = app.request(null, "/index.jsp");
        assertNull(LoginFilter.userName(noSession));
        // Asking for the user name did not create a session.
        assertNull(noSession.getSession(false));
    }
}
