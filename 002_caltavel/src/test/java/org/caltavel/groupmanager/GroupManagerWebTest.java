/*
 * Checks that GroupManagerWeb's static queries, given only a page context, answer for the user
 * signed in to that page's session. The answers come from the data of the session's current mode:
 * EXO by default, then DEMO once a request with experiment=DEMO has passed the filters.
 */
package org.caltavel.groupmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.servlet.jsp.PageContext;

import org.caltavel.web.base.WebApp;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class GroupManagerWebTest {

    @Test
    public void answersForTheSignedInUserUnderTheSessionsMode() throws Exception {
        WebApp app = new WebApp();
        MockHttpSession session = app.newSession();
        app.signIn(session, "jdoe");
        PageContext page = app.page(session);

        assertTrue(GroupManagerWeb.isUserInGroup(page, "shifters"));
        assertEquals("jdoe@example.org", GroupManagerWeb.getUserInfo(page).getEmail());
        assertTrue(GroupManagerWeb.isValidUser(page));
        // Naming a user asks about that user instead of the signed-in one, still within the
        // session's mode.
        assertEquals("Adams", GroupManagerWeb.getUserInfo(page, "cadams").getLastName());
        assertEquals(Arrays.asList("shifters", "analysis"), GroupManagerWeb.getGroupsForUser(page, "all"));
        assertEquals(2, GroupManagerWeb.getUsersInGroup(page, "shifters").size());
        assertEquals("Adams", GroupManagerWeb.getListOfUsersInGroup(page, "shifters").get(0).getLastName());
        assertTrue(GroupManagerWeb.isUserInExperiment(page));

        // ModeSwitcherFilter moves this session to DEMO, so the same user is now answered from
        // DEMO's groups and details.
        app.get(session, "/index.jsp?experiment=DEMO");
        page = app.page(session);
        assertFalse(GroupManagerWeb.isUserInGroup(page, "shifters"));
        assertEquals("john.doe@demo.example.org", GroupManagerWeb.getUserInfo(page).getEmail());
        assertTrue(GroupManagerWeb.isUserInGroup(page, "demo-users"));
        // nobody signed in
        assertFalse(GroupManagerWeb.isValidUser(app.page(app.newSession())));
    }
}
