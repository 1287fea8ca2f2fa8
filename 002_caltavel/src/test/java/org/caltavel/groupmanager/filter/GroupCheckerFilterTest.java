/*
 * Sends requests through WebApp's filter chain, with GroupCheckerFilter set up differently in each
 * test. The tests check who reaches the page, who is redirected to the unauthorized page or shown
 * a notice, and who is sent to sign in first.
 */
package org.caltavel.groupmanager.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.caltavel.groupmanager.StandIns;
import org.caltavel.web.base.WebApp;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class GroupCheckerFilterTest {

    /**
     * Each call uses a new session, so one user's sign-in never carries into the next request; a
     * null user leaves the session unsigned.
     */
    private static MockHttpServletResponse getAs(WebApp app, String userName, String page) throws Exception {
        MockHttpSession session = app.newSession();
        if (userName != null) app.signIn(session, userName);
        return app.get(session, page);
    }

    @Test
    public void membersPassOthersGoToTheUnauthorizedPage() throws Exception {
        WebApp app = new WebApp("groups", "shifters,admins", "unauthorizedPage", "/unauthorized.jsp", "skipPages", "public.jsp");
        assertEquals("page", getAs(app, "jdoe", "/index.jsp").getContentAsString());
        // The redirect carries each restricted group in order, the EXO mode's
        // authorizationAdministrator, the user, and the requested URL as service.
        assertEquals("/unauthorized.jsp?restrictedToGroup=shifters&restrictedToGroup=admins&administrator=admin@exo"
                + "&user=asmith&service=http://localhost/index.jsp", getAs(app, "asmith", "/index.jsp").getRedirectedUrl());
        // The unauthorized page itself passes, so a refused user is not redirected again from it.
        assertEquals("page", getAs(app, "asmith", "/unauthorized.jsp").getContentAsString());
        // skipPages lets public.jsp through even with nobody signed in.
        assertEquals("page", getAs(app, null, "/public.jsp").getContentAsString());
    }

    @Test
    public void withoutAPageANoticeNamesTheGroups() throws Exception {
        WebApp app = new WebApp("groups", "shifters");
        String notice = getAs(app, "asmith", "/index.jsp").getContentAsString();
        assertTrue(notice, notice.contains("restricted to users belonging to the following groups:\n<br>\n<b>shifters</b>"));
    }

    @Test
    public void nobodySignedInIsSentToSignInUnlessLoginIsNotEnforced() throws Exception {
        // Without a user, the service URL, query included, is percent-encoded into the sign-in
        // redirect.
        assertEquals(StandIns.url() + "cas/login?service=http%3A%2F%2Flocalhost%2Findex.jsp%3Fa%3Db",
                getAs(new WebApp("groups", "shifters"), null, "/index.jsp?a=b").getRedirectedUrl());
        assertEquals("page", getAs(new WebApp("groups", "shifters", "enforceLogin", "false"), null, "/index.jsp").getContentAsString());
    }
}
