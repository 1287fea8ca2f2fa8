/*
 * Carries the request that triggered a mode change and the modes it changed.
 */
package org.caltavel.web.base.filters.modeswitcher;

import java.util.List;

import javax.servlet.ServletRequest;

public class ModeSwitcherChangedEvent {
    private List<Mode> list;
    private ServletRequest request;

    public ModeSwitcherChangedEvent(ServletRequest request, List<Mode> list) {
        super();
        this.list = list;
        this.request = request;
    }

    /**
     * Returns the same list reference given to the constructor, so callers share it.
     */
    public List<Mode> getChangedModesList() {
        return list;
    }

    public ServletRequest getRequest() {
        return request;
    }
}
