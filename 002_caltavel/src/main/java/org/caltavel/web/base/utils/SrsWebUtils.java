package org.caltavel.web.base.utils;

import javax.servlet.http.HttpServletRequest;

public abstract class SrsWebUtils {

    /**
     * The requested page's path within the web application, without the leading slash, so
     * "/app/admin/index.jsp" in the application "/app" gives "admin/index.jsp".
     */
    public static String getCurrentPage(HttpServletRequest request) {
        String page = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        return page.startsWith("/") ? page.substring(1) : page;
    }
}
