/*
 * Restricts pages by group membership configured in init parameters. init splits the
 * comma-separated "groups" and "skipPages" values and reads "enforceLogin" and "unauthorizedPage".
 * The filter turns on only when at least one group is given. Per request, doFilter passes through
 * inactive, skipped or login-irrelevant requests and the unauthorized page itself. Otherwise it
 * requires a session user in at least one listed group. If none matches, it redirects to the
 * unauthorized page or writes an HTML notice.
 */
package org.caltavel.groupmanager.filter;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.caltavel.groupmanager.GroupManagerWeb;
import org.caltavel.web.base.filters.login.LoginFilter;
import org.caltavel.web.base.filters.modeswitcher.ModeSwitcherFilter;
import org.caltavel.web.base.utils.SrsWebUtils;

public class GroupCheckerFilter implements Filter {

    private ArrayList groupsList = new ArrayList();
    private boolean doFilter = false;
    private boolean enforceLogin = true;
    private String unauthorizedPage = null;
    private ArrayList skipPagesList = new ArrayList();

    public void doFilter(ServletRequest servletRequest,
                         ServletResponse servletResponse,
                         FilterChain filterChain)
                        throws IOException, ServletException {

        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        String newUnauthorizedPage = ModeSwitcherFilter.getVariable( request, "unauthorizedPage" );
        // A mode-switcher value replaces the init parameter for this request only; the shared
        // field keeps the init parameter.
        String unauthorizedPage = newUnauthorizedPage != null ? newUnauthorizedPage : this.unauthorizedPage;
        String currentPage = SrsWebUtils.getCurrentPage( request );
        // A leading slash is added only when the unauthorized page has one, so "/denied.jsp" still
        // matches a current page of "denied.jsp". Letting that page through avoids redirecting a
        // rejected user back to it again.
        String tmpCurrentPage = (unauthorizedPage != null && unauthorizedPage.startsWith("/") && !currentPage.startsWith("/")) ? "/"+currentPage : currentPage;
        boolean isUnauthPage = unauthorizedPage != null && unauthorizedPage.equals( tmpCurrentPage );

        // skipPagesList is compared with the raw current page, without the slash adjustment.
        if( !doFilter || skipPagesList.contains(currentPage) || !LoginFilter.loginIsMeaningful(request) || isUnauthPage ) {
            filterChain.doFilter( servletRequest, servletResponse );
            return;
        }

        boolean failed = true;
        String userName = LoginFilter.getSessionUserName( request );
        // An empty name counts as not logged in. With enforceLogin, the request ends after
        // loginWithCas, and any failure surfaces as a ServletException. Without it, the request
        // passes unchecked.
        if( userName==null || "".equals(userName) ) {
            if( enforceLogin ) {
                try {
                    LoginFilter.loginWithCas( request, response );
                } catch( Exception e ) {
                    throw new ServletException( e );
                }
                return;
            } else {
                filterChain.doFilter( servletRequest, servletResponse );
                return;
            }
        }
        // Membership in any one listed group is enough; the loop stops at the first match.
        for( int i = 0; i < groupsList.size(); i++ ) {
            String group = (String) groupsList.get(i);
            if( GroupManagerWeb.isUserInGroup( request, group ) ) {
                failed = false;
                break;
            }
        }

        if( !failed ) {

             filterChain.doFilter( servletRequest, servletResponse );

        } else {

             if( unauthorizedPage != null ) {
                 // For groups "admins,staff" this builds
                 // <context>/denied.jsp?restrictedToGroup=admins&restrictedToGroup=staff&administrator=...&user=...&service=<requested
                 // URL>. The endsWith("?") check puts "&" only between groups.
                 String forwardUrl = request.getContextPath() + unauthorizedPage + "?";
                 for( int i = 0; i < groupsList.size(); i++ ) {
                     String group = (String) groupsList.get(i);
                     if( !forwardUrl.endsWith("?") ) forwardUrl += "&";
                     forwardUrl += "restrictedToGroup=" + group;
                 }
                 forwardUrl += "&administrator=" + ModeSwitcherFilter.getVariable( request, "authorizationAdministrator" );
                 forwardUrl += "&user=" + LoginFilter.userName( request );
                 forwardUrl += "&service=" + request.getRequestURL().toString();
                 response.sendRedirect( forwardUrl );

             } else {

                 // With no unauthorized page, this writes an HTML notice listing the required
                 // groups instead of calling the chain.
                 Writer w = response.getWriter();
                 w.write( "<html>\n" );
                 w.write( "<body>\n" );
                 w.write( "<font size=\"16\">This application is restricted to users belonging to the following groups:\n" );
                 w.write( "<br>\n" );
                 for( int i = 0; i < groupsList.size(); i++ ) {
                     String group = (String) groupsList.get(i);
                     w.write( "<b>" + group + "</b>\n" );
                     w.write( "<br>\n" );
                 }
                 w.write( "Please try contact a system administrator to add you to the appropriate group.\n" );
                 w.write( "</font>\n" );
                 w.write( "</body>\n" );
                 w.write( "</html>\n" );

             }

        }

    }

    public void init(javax.servlet.FilterConfig filterConfig) throws ServletException { 
       String groups = filterConfig.getInitParameter( "groups" );
       if( groups != null ) {
           // StringTokenizer drops empty tokens and keeps spaces, so "a,,b" gives two groups and
           // "a, b" gives " b".
           StringTokenizer st = new StringTokenizer( groups, "," );
           while( st.hasMoreTokens() ) groupsList.add( st.nextToken() );
       }
       String skipPages = filterConfig.getInitParameter( "skipPages" );
       if( skipPages != null ) {
           StringTokenizer pages = new StringTokenizer( skipPages, "," );
           while( pages.hasMoreTokens() ) skipPagesList.add( pages.nextToken() );
       }
       String enforceLoginStr = filterConfig.getInitParameter( "enforceLogin" );
       // parseBoolean is true only for "true" in any letter case; any other value turns
       // enforcement off.
       if( enforceLoginStr != null ) enforceLogin = Boolean.parseBoolean( enforceLoginStr );
       String unauthorizedPageStr = filterConfig.getInitParameter( "unauthorizedPage" );
       if( unauthorizedPageStr != null ) unauthorizedPage = unauthorizedPageStr;

       // A value such as "," yields no tokens, so the filter stays disabled even though the
       // parameter is present.
       if( groups != null && groupsList.size() != 0 ) {
           doFilter = true;
       } else {
           System.out.println( "The group checker filter must be provided with a set of groups to check. None was provided. This filter will be skipped." );
       }
    }

    public void destroy() { 
    }

}
