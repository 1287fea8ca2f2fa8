/*
 * Listener tied to an HTTP session, notified when modes change.
 */
package org.caltavel.web.base.filters.modeswitcher;

import javax.servlet.http.HttpSession;

public interface ModeSwitcherChangeListener {
    HttpSession getSession();
    void modeChanged(ModeSwitcherChangedEvent e );
}
