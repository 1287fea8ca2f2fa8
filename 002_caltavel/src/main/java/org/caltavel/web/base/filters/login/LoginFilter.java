package org.caltavel.web.base.filters.login;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
 * Signs users in through a CAS server (protocol 1.0) whose base URL is the init parameter casUrl.
 * A request carrying a ticket has it validated; on success the user name is kept in the session,
 * the session's login-status listeners are told, and the browser goes back to the same URL without
 * the ticket.
 */
public class LoginFilter implements Filter {

    private static final String USER_NAME = LoginFilter.class.getName() + ".userName";
    private static final String LISTENERS = LoginFilter.class.getName() + ".listeners";
    private static String casUrl = null;

    public void init(FilterConfig filterConfig) throws ServletException {
        String url = filterConfig.getInitParameter("casUrl");
        casUrl = (url == null || url.endsWith("/")) ? url : url + "/";
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        String ticket = request.getParameter("ticket");
        String service = serviceUrl(request);
        // A ticket the server does not confirm leaves the request as it is, not signed in.
        String userName = (ticket == null || casUrl == null) ? null : validate(service, ticket);
        if (userName == null) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        HttpSession session = request.getSession(true);
        session.setAttribute(USER_NAME, userName);
        List<LoginStatusListener> listeners = (List<LoginStatusListener>) session.getAttribute(LISTENERS);
        if (listeners != null) {
            for (LoginStatusListener listener : listeners) listener.loginStatusChanged(userName);
        }
        ((HttpServletResponse) servletResponse).sendRedirect(service);
    }

    public void destroy() {
        casUrl = null;
    }

    /**
     * Sends the browser to the CAS login page, which comes back to this request's URL with a ticket.
     */
    public static void loginWithCas(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendRedirect(casUrl + "login?service=" + URLEncoder.encode(serviceUrl(request), "UTF-8"));
    }

    /**
     * The user signed in in this request's session, or null. No session is created for asking.
     */
    public static String getSessionUserName(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        return session == null ? null : (String) session.getAttribute(USER_NAME);
    }

    public static String userName(HttpServletRequest request) {
        return getSessionUserName(request);
    }

    /**
     * True once the filter has been initialised with a sign-in server.
     */
    public static boolean loginIsMeaningful(HttpServletRequest request) {
        return casUrl != null;
    }

    /**
     * The listener is kept in its own session, so it is told only of that session's logins and
     * goes away with it.
     */
    public static synchronized void addLoginStatusListener(LoginStatusListener listener) {
        HttpSession session = listener.getSession();
        List<LoginStatusListener> listeners = (List<LoginStatusListener>) session.getAttribute(LISTENERS);
        if (listeners == null) session.setAttribute(LISTENERS, listeners = new CopyOnWriteArrayList<LoginStatusListener>());
        listeners.add(listener);
    }

    /**
     * The request's URL and query without the ticket parameter.
     */
    private static String serviceUrl(HttpServletRequest request) {
        String query = request.getQueryString();
        query = query == null ? "" : query.replaceAll("(^|&)ticket=[^&]*", "").replaceFirst("^&", "");
        return request.getRequestURL() + (query.length() == 0 ? "" : "?" + query);
    }

    /**
     * Asks the server about the ticket: the reply is "yes" and the user name, or "no".
     */
    private static String validate(String service, String ticket) throws IOException {
        URL url = new URL(casUrl + "validate?service=" + URLEncoder.encode(service, "UTF-8")
                + "&ticket=" + URLEncoder.encode(ticket, "UTF-8"));
        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
        try {
            return "yes".equals(reader.readLine()) ? reader.readLine() : null;
        } finally {
            reader.close();
        }
    }
}
