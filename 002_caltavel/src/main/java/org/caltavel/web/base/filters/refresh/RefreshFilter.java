/*
 * Init stores both rates in static fields that every request and the static getters read. doFilter
 * scans the session's attributes without creating a session and lets a preferences bean's rate
 * replace the default. checkRefreshRate compares only against the minimum and is not applied in
 * doFilter.
 */
package org.caltavel.web.base.filters.refresh;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Sets the response's Refresh header to the rate of the session's RefreshPreferencesBean, or to
 * the default rate. Init parameters, in seconds: refreshRate, the default (0, no header, when
 * unset), and minRefreshRate, the lowest rate a user may choose.
 */
public class RefreshFilter implements Filter {

    private static int refreshRate = 0;
    private static int minRefreshRate = 0;

    public void init(FilterConfig filterConfig) throws ServletException {
        String rate = filterConfig.getInitParameter("refreshRate");
        String minRate = filterConfig.getInitParameter("minRefreshRate");
        // A value that is not a whole number makes parseInt throw NumberFormatException, which
        // fails init.
        refreshRate = rate == null ? 0 : Integer.parseInt(rate.trim());
        minRefreshRate = minRate == null ? 0 : Integer.parseInt(minRate.trim());
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        int rate = refreshRate;
        HttpSession session = ((HttpServletRequest) request).getSession(false);
        if (session != null) {
            // If several attributes are RefreshPreferencesBeans, the last one the enumeration
            // returns sets the rate.
            for (Enumeration<String> names = session.getAttributeNames(); names.hasMoreElements(); ) {
                Object attribute = session.getAttribute(names.nextElement());
                if (attribute instanceof RefreshPreferencesBean) rate = ((RefreshPreferencesBean) attribute).getRefreshRate();
            }
        }
        // A rate of 0, whether the default or a bean's, sends no Refresh header.
        if (rate != 0) ((HttpServletResponse) response).setHeader("Refresh", String.valueOf(rate));
        filterChain.doFilter(request, response);
    }

    public void destroy() {
    }

    public static int getRefreshRate() {
        return refreshRate;
    }

    public static int getMinRefreshRate() {
        return minRefreshRate;
    }

    public static boolean checkRefreshRate(int rate) {
        // A rate equal to the minimum passes: with minRefreshRate 30, 30 is accepted and 29
        // refused.
        return rate >= minRefreshRate;
    }
}
