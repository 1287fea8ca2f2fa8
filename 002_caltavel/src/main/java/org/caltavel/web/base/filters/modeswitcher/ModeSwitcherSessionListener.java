package org.caltavel.web.base.filters.modeswitcher;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class ModeSwitcherSessionListener implements HttpSessionListener {

    public ModeSwitcherSessionListener() {
    }

    public void sessionCreated(HttpSessionEvent httpSessionEvent) {
        // A session created before the filter is initialized gets no modes or variables copied in,
        // and nothing here fills them in later.
        if (ModeSwitcherFilter.hasBeenInitialized()) {
            ModeSwitcherFilter.copyModesAndVariablesIntoSession(httpSessionEvent.getSession());
        } // else the mode-switcher filter has not been initialized, do nothing
    }

    public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
        if (ModeSwitcherFilter.hasBeenInitialized()) {
            // Guarded the same way as creation, so a session that ends before initialization
            // leaves the filter's state alone.
            ModeSwitcherFilter.removeModeSwitcherChangeListener(httpSessionEvent.getSession());
        } // else the mode-switcher filter has not been initialized, do nothing
    }
}
