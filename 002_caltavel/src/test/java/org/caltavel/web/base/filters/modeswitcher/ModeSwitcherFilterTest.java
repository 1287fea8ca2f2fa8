/*
 * Tests ModeSwitcherFilter's per-session modes as WebApp configures them. A request parameter
 * named after a mode switches only that session, and only to a known value; the session then reads
 * that value's variables. Change listeners registered for the session are told once per real
 * change, until the session ends.
 */
package org.caltavel.web.base.filters.modeswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.caltavel.groupmanager.StandIns;
import org.caltavel.web.base.WebApp;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

public class ModeSwitcherFilterTest {

    /**
     * A change listener tied to one session, keeping every event it is given.
     */
    private static class Recorder implements ModeSwitcherChangeListener {
        final List<ModeSwitcherChangedEvent> events = new ArrayList<ModeSwitcherChangedEvent>();
        final HttpSession session;
        Recorder(HttpSession session) { this.session = session; }
        public HttpSession getSession() { return session; }
        public void modeChanged(ModeSwitcherChangedEvent e) { events.add(e); }
    }

    @Test
    public void requestParameterSwitchesTheSessionsModeAndVariables() throws Exception {
        WebApp app = new WebApp();
        assertTrue(ModeSwitcherFilter.hasBeenInitialized());
        // A request without a session reads the default value's variables, EXO being listed first.
        assertEquals("EXO", ModeSwitcherFilter.getVariable(new MockHttpServletRequest(), "experiment"));
        MockHttpSession session = app.newSession();
        MockHttpSession other = app.newSession();
        Recorder recorder = new Recorder(session);
        Recorder otherRecorder = new Recorder(other);
        ModeSwitcherFilter.addModeSwitcherChangeListener(recorder);
        // ModeSwitcherFilter itself keeps the listeners; each is told only of changes in the
        // session its getSession returns.
        ModeSwitcherFilter.addModeSwitcherChangeListener(otherRecorder);
        assertEquals("admin@exo", ModeSwitcherFilter.getVariable(app.request(session, "/"), "authorizationAdministrator"));

        app.get(session, "/index.jsp?experiment=DEMO");

        // next is built once and read again after later switches, and each read shows the
        // session's mode at that moment.
        MockHttpServletRequest next = app.request(session, "/index.jsp");
        assertEquals("DEMO", ModeSwitcherFilter.getVariable(next, "experiment"));
        assertEquals(StandIns.url() + "gm/", ModeSwitcherFilter.getVariable(next, "groupManagerUrl"));
        // A variable that DEMO does not define comes back null, not EXO's value.
        assertEquals(null, ModeSwitcherFilter.getVariable(next, "authorizationAdministrator"));
        assertEquals("EXO", ModeSwitcherFilter.getVariable(app.request(other, "/"), "experiment"));
        assertEquals(1, recorder.events.size());
        assertEquals(0, otherRecorder.events.size());
        // The event lists each changed mode with its new value and carries the request that
        // changed it.
        Mode mode = recorder.events.get(0).getChangedModesList().get(0);
        assertEquals("experiment=DEMO", mode.getName() + "=" + mode.getValue());
        assertEquals("DEMO", recorder.events.get(0).getRequest().getParameter("experiment"));

        // the same value, or one the mode does not have, changes nothing
        app.get(session, "/index.jsp?experiment=DEMO");
        app.get(session, "/index.jsp?experiment=NOPE");
        assertEquals("DEMO", ModeSwitcherFilter.getVariable(next, "experiment"));
        assertEquals(1, recorder.events.size());

        // a session that ends takes its listeners along
        new ModeSwitcherSessionListener().sessionDestroyed(new HttpSessionEvent(session));
        // A separate ModeSwitcherSessionListener instance still removed the recorder, so the
        // listener list is shared; the switch back applies, but nobody is told.
        app.get(session, "/index.jsp?experiment=EXO");
        assertEquals("EXO", ModeSwitcherFilter.getVariable(next, "experiment"));
        assertEquals(1, recorder.events.size());
    }
}
