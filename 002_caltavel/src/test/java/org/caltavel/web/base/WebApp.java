/*
 * Joins four filters and three session listeners over one mock servlet context and drives requests
 * through them. newSession announces each session to every listener, request builds a GET with
 * decoded parameters, get sends one through the filters in list order to a servlet writing "page",
 * and signIn makes the CAS round trip. The constructor initialises every filter, with fixed
 * settings for the modes EXO and DEMO.
 */
package org.caltavel.web.base;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.caltavel.groupmanager.StandIns;
import org.caltavel.groupmanager.filter.GroupCheckerFilter;
import org.caltavel.groupmanager.filter.GroupCheckerSessionListener;
import org.caltavel.web.base.filters.login.LoginFilter;
import org.caltavel.web.base.filters.modeswitcher.ModeSwitcherFilter;
import org.caltavel.web.base.filters.modeswitcher.ModeSwitcherSessionListener;
import org.caltavel.web.base.filters.refresh.RefreshFilter;
import org.caltavel.web.base.preferences.filter.PreferencesSessionListener;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * For the tests: the filters and session listeners joined as a container joins them from the
 * example application's web.xml, against the stand-in. A request that reaches the page gets "page".
 */
public class WebApp {

    private final MockServletContext context = new MockServletContext();
    /**
     * The list order is the chain's order: LoginFilter runs first and RefreshFilter last, and the
     * group check comes after ModeSwitcherFilter, whose mode supplies the administrator named in
     * its redirect.
     */
    private final List<Filter> filters = Arrays.<Filter>asList(new LoginFilter(), new ModeSwitcherFilter(), new GroupCheckerFilter(), new RefreshFilter());
    private final List<HttpSessionListener> listeners = Arrays.<HttpSessionListener>asList(
            new ModeSwitcherSessionListener(), new GroupCheckerSessionListener(), new PreferencesSessionListener());

    /** groupChecker: the GroupCheckerFilter's init parameters, name then value. */
    public WebApp(String... groupChecker) throws Exception {
        String url = StandIns.url();
        init(filters.get(0), "casUrl", url + "cas");
        // modes names the mode, and experiment lists its values with EXO first as the default.
        // Each experiment.<value>.<variable> gives one variable for that value; DEMO has no
        // authorizationAdministrator.
        init(filters.get(1), "modes", "experiment", "experiment", "EXO,DEMO",
                "experiment.EXO.experiment", "EXO", "experiment.EXO.groupManagerUrl", url + "gm/",
                "experiment.EXO.authorizationAdministrator", "admin@exo",
                "experiment.DEMO.experiment", "DEMO", "experiment.DEMO.groupManagerUrl", url + "gm/");
        init(filters.get(2), groupChecker);
        init(filters.get(3), "refreshRate", "60", "minRefreshRate", "10");
    }

    public static void init(Filter filter, String... parameters) throws ServletException {
        MockFilterConfig config = new MockFilterConfig();
        // Parameters come in name, value pairs; an odd count runs past the end of the array.
        for (int i = 0; i < parameters.length; i += 2) config.addInitParameter(parameters[i], parameters[i + 1]);
        filter.init(config);
    }

    public MockHttpSession newSession() {
        MockHttpSession session = new MockHttpSession(context);
        // Each listener sees the new session, as a container would announce it, before any request
        // uses it.
        for (HttpSessionListener listener : listeners) listener.sessionCreated(new HttpSessionEvent(session));
        return session;
    }

    public MockHttpServletRequest request(MockHttpSession session, String pathAndQuery) throws IOException {
        // The split is at the first "?" only; the path becomes the servlet path, and the query
        // string is kept whole so filters can rebuild the requested URL.
        String[] parts = pathAndQuery.split("\\?", 2);
        MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", parts[0]);
        request.setServletPath(parts[0]);
        request.setSession(session);
        if (parts.length > 1) {
            request.setQueryString(parts[1]);
            for (String pair : parts[1].split("&")) {
                // Each pair must hold "="; names and values are URL-decoded as UTF-8, so "%3F"
                // arrives as "?".
                String[] nameValue = pair.split("=", 2);
                request.addParameter(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        return request;
    }

    public MockPageContext page(MockHttpSession session) throws IOException {
        return new MockPageContext(context, request(session, "/index.jsp"), new MockHttpServletResponse());
    }

    /** A GET through the filters to the page; session may be null. */
    public MockHttpServletResponse get(MockHttpSession session, String pathAndQuery) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        HttpServlet page = new HttpServlet() {
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.getWriter().write("page");
            }
        };
        // A new chain is built per call, since a Spring MockFilterChain runs only once. A filter
        // that redirects, or writes without passing the request on, keeps "page" out of the
        // response.
        new MockFilterChain(page, filters.toArray(new Filter[0])).doFilter(request(session, pathAndQuery), response);
        return response;
    }

    /**
     * Signs the user in as a browser does: to the stand-in's sign-in form, which comes back with a
     * ticket that LoginFilter validates. Returns the response to that ticket.
     */
    public MockHttpServletResponse signIn(MockHttpSession session, String userName) throws Exception {
        MockHttpServletResponse toLogin = new MockHttpServletResponse();
        // loginWithCas puts the sign-in redirect for a request to /index.jsp?tab=1 into toLogin;
        // appending "&username=" relies on that URL already having a query.
        LoginFilter.loginWithCas(request(session, "/index.jsp?tab=1"), toLogin);
        HttpURLConnection form = (HttpURLConnection) new URL(toLogin.getRedirectedUrl() + "&username=" + userName).openConnection();
        // The redirect is not followed, so its Location (the service URL with a ticket) can be
        // read. Dropping the host leaves the path and query for get, where LoginFilter validates
        // the ticket.
        form.setInstanceFollowRedirects(false);
        return get(session, form.getHeaderField("Location").substring("http://localhost".length()));
    }
}
