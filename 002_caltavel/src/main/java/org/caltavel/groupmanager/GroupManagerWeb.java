/*
 * Adapts the static GroupManager queries to the web layer by filling in their context from the
 * current request. Each lookup reads two ModeSwitcherFilter variables, "experiment" and
 * "groupManagerUrl". Where a user is implied, it also takes the logged-in name from
 * LoginFilter.userName. It then passes these to the matching GroupManager method. The PageContext
 * overloads only cast pageContext.getRequest() to HttpServletRequest and delegate, so both entry
 * points give the same answer for the same request.
 */
package org.caltavel.groupmanager;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.caltavel.web.base.filters.login.LoginFilter;
import org.caltavel.web.base.filters.modeswitcher.ModeSwitcherFilter;

public class GroupManagerWeb {

    public static boolean isUserInGroup(PageContext pageContext, String group) {
        return isUserInGroup( (HttpServletRequest) pageContext.getRequest(), group );
    }

    public static UserInfo getUserInfo(PageContext pageContext) {
        return getUserInfo( (HttpServletRequest) pageContext.getRequest() );
    }

    public static UserInfo getUserInfo(PageContext pageContext, String userName) {
        return getUserInfo( (HttpServletRequest) pageContext.getRequest(), userName );
    }

    public static List getGroupsForUser(PageContext pageContext, String mode) {
        return getGroupsForUser( (HttpServletRequest) pageContext.getRequest(), mode );
    }

    /**
     * Returns false when no user info is found. Otherwise the result must be a
     * GroupManager.UserInfoImplementation, or the cast throws ClassCastException.
     */
    public static boolean isValidUser(PageContext pageContext) {
        Object user = getUserInfo( pageContext );
        if( user == null ) return false;
        return ((GroupManager.UserInfoImplementation) user).isValidUser();
    }

    public static boolean isUserInGroup(HttpServletRequest request, String group) {
        return GroupManager.isUserInGroup( LoginFilter.userName(request), group, ModeSwitcherFilter.getVariable(request,"experiment"), ModeSwitcherFilter.getVariable(request,"groupManagerUrl") );
    }

    public static UserInfo getUserInfo(HttpServletRequest request) {
        return GroupManager.getUserInfo( LoginFilter.userName(request), ModeSwitcherFilter.getVariable(request,"experiment"), ModeSwitcherFilter.getVariable(request,"groupManagerUrl") );
    }

    /**
     * Unlike the one-argument overload, this looks up the given userName rather than the logged-in
     * user. It still takes the experiment and group manager URL from the request.
     */
    public static UserInfo getUserInfo(HttpServletRequest request, String userName) {
        return GroupManager.getUserInfo( userName, ModeSwitcherFilter.getVariable(request,"experiment"), ModeSwitcherFilter.getVariable(request,"groupManagerUrl") );
    }

    public static List getGroupsForUser(HttpServletRequest request, String mode) {
        return GroupManager.getGroupsForUser( LoginFilter.userName(request), mode, ModeSwitcherFilter.getVariable(request,"experiment"), ModeSwitcherFilter.getVariable(request,"groupManagerUrl") );
    }

    /**
     * Group listings need no user name, so only the experiment and group manager URL come from the
     * request. This map form and the list form below differ only in the GroupManager method they
     * call.
     */
    public static Map<String,UserInfo> getUsersInGroup(PageContext pageContext, String group) {
        return GroupManager.getUsersInGroup( group, ModeSwitcherFilter.getVariable((HttpServletRequest) pageContext.getRequest(),"experiment"), ModeSwitcherFilter.getVariable((HttpServletRequest) pageContext.getRequest(),"groupManagerUrl") );
    }

    public static List<UserInfo> getListOfUsersInGroup(PageContext pageContext, String group) {
        return GroupManager.getListOfUsersInGroup( group, ModeSwitcherFilter.getVariable( (HttpServletRequest) pageContext.getRequest(), "experiment" ), ModeSwitcherFilter.getVariable( (HttpServletRequest) pageContext.getRequest(),"groupManagerUrl") );
    }

    public static boolean isUserInExperiment(HttpServletRequest request) {
        return GroupManager.isUserInExperiment( LoginFilter.userName(request), ModeSwitcherFilter.getVariable(request,"experiment"), ModeSwitcherFilter.getVariable(request,"groupManagerUrl") );
    } 

    public static boolean isUserInExperiment(PageContext pageContext) {
        return isUserInExperiment( (HttpServletRequest) pageContext.getRequest() );
    } 
}
