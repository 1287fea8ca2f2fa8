/*
 * Per-user refresh rate that falls back to the RefreshFilter default until a valid rate is set.
 */
package org.caltavel.web.base.filters.refresh;

public class RefreshPreferencesBean {
    /**
     * Negative means unset; the setter only stores rates RefreshFilter.checkRefreshRate accepts,
     * so -1 reads as the filter default.
     */
    public int refreshRate = -1;

    public RefreshPreferencesBean() {
    }

    public int getRefreshRate() {
        if (refreshRate < 0) {
            return RefreshFilter.getRefreshRate();
        } else {
            return refreshRate;
        }
    }

    public void setRefreshRate(int refreshRate) {
        if (RefreshFilter.checkRefreshRate(refreshRate)) {
            this.refreshRate = refreshRate;
        } else {
            throw new IllegalArgumentException("Refresh Rate cannot be less than "+RefreshFilter.getMinRefreshRate()+" seconds.");
        }
    }
}
