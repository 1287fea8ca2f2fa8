/*
 * Tests the Refresh header that RefreshFilter adds. It is the configured 60 by default, or the
 * rate of the session's "refresh" bean when one is set. The bean enforces a minimum of 10, and no
 * header is sent once the settings are cleared.
 */
package org.caltavel.web.base.filters.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.caltavel.web.base.WebApp;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class RefreshFilterTest {

    @Test
    public void defaultRateUsersRateAndTheMinimum() throws Exception {
        WebApp app = new WebApp();
        assertEquals("60", app.get(null, "/index.jsp").getHeader("Refresh"));
        MockHttpSession session = app.newSession();
        RefreshPreferencesBean bean = new RefreshPreferencesBean();
        session.setAttribute("refresh", bean);
        assertEquals("60", app.get(session, "/index.jsp").getHeader("Refresh"));
        bean.setRefreshRate(15);
        assertEquals("15", app.get(session, "/index.jsp").getHeader("Refresh"));
        try {
            // 9 is under minRefreshRate 10, so the setter throws and the rate stays 15.
            bean.setRefreshRate(9);
            fail("a rate under the minimum must be refused");
        } catch (IllegalArgumentException expected) {
            assertEquals("Refresh Rate cannot be less than 10 seconds.", expected.getMessage());
        }
        assertEquals(15, bean.getRefreshRate());

        // Initialising a separate RefreshFilter with no parameters changes the app's own filter
        // too, so the settings are shared.
        WebApp.init(new RefreshFilter());
        assertNull(app.get(null, "/index.jsp").getHeader("Refresh"));
    }
}
