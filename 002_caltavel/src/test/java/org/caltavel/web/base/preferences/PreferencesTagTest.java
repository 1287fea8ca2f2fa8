/*
 * Tests PreferencesTag on the session bean "refresh". It renders a form for the bean and, when
 * asked, saves the bean's values for the signed-in user. Another session's bean loads those values
 * once that session signs in as the same user, but only once per session and user.
 */
package org.caltavel.web.base.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.caltavel.web.base.WebApp;
import org.caltavel.web.base.filters.refresh.RefreshPreferencesBean;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

public class PreferencesTagTest {

    /** The page: jsp:useBean in session scope, then the preferences tag. */
    private static PreferencesTag render(MockPageContext page, boolean save) throws Exception {
        PreferencesTag tag = new PreferencesTag();
        tag.setJspContext(page);
        tag.setName("refresh");
        tag.setSavePreferences(save);
        tag.doTag();
        // Flushed so the tag's output reaches the response read below.
        page.getOut().flush();
        return tag;
    }

    @Test
    public void formRenderedSavedAndLoadedBackInANewSession() throws Exception {
        WebApp app = new WebApp();
        // A user name new to each run, so the later load finds only what this test saved.
        String user = "user" + System.nanoTime();
        MockHttpSession first = app.newSession();
        app.signIn(first, user);
        RefreshPreferencesBean bean = new RefreshPreferencesBean();
        first.setAttribute("refresh", bean);
        MockPageContext page = app.page(first);
        render(page, false);
        String form = ((MockHttpServletResponse) page.getResponse()).getContentAsString();
        assertTrue(form, form.startsWith("<form name=\"preference_refresh_form\" >\n<table class=\"filtertable\">\n"));
        assertTrue(form, form.contains("<input type=\"submit\" name=\"UpdatePreferences\" value=\"Update Preferences\"/>"));
        bean.setRefreshRate(30); // jsp:setProperty from the submitted form
        // Saves the rate 30 for the signed-in user.
        render(app.page(first), true);

        MockHttpSession second = app.newSession();
        RefreshPreferencesBean fresh = new RefreshPreferencesBean();
        second.setAttribute("refresh", fresh);
        // nobody signed in yet: the default, and nothing is saved
        assertSame(fresh, render(app.page(second), true).getPreferencesBean());
        assertEquals(60, fresh.getRefreshRate());
        // Signing in makes PreferencesLoginStatusListener clear LOADED_FOR_USER, so the next
        // render loads the saved 30.
        app.signIn(second, user);
        render(app.page(second), false);
        assertEquals(30, fresh.getRefreshRate());
        // loaded once per session and user: the form's values are not overwritten
        fresh.setRefreshRate(45);
        render(app.page(second), false);
        assertEquals(45, fresh.getRefreshRate());
    }
}
