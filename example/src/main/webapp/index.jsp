<%@ page contentType="text/html;charset=UTF-8" import="org.caltavel.groupmanager.GroupManagerWeb, org.caltavel.web.base.filters.modeswitcher.ModeSwitcherFilter" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="cal" uri="urn:org.caltavel.web" %>
<%
    request.setAttribute("experiment", ModeSwitcherFilter.getVariable(request, "experiment"));
    request.setAttribute("info", GroupManagerWeb.getUserInfo(pageContext));
    request.setAttribute("valid", GroupManagerWeb.isValidUser(pageContext));
    request.setAttribute("groups", GroupManagerWeb.getGroupsForUser(pageContext, "all"));
    request.setAttribute("inExperiment", GroupManagerWeb.isUserInExperiment(pageContext));
    request.setAttribute("shifters", GroupManagerWeb.getListOfUsersInGroup(pageContext, "shifters"));
%>
<html>
<head><title>Example: ${experiment}</title></head>
<body>
<h1>Experiment ${experiment}</h1>
<p>Mode: <a href="?experiment=EXO">EXO</a> | <a href="?experiment=DEMO">DEMO</a> | <a href="preferences.jsp">Preferences</a></p>
<table>
  <tr><td>Signed in as</td><td><c:out value="${info.fullName}"/> &lt;<c:out value="${info.email}"/>&gt;, id <c:out value="${info.slacId}"/></td></tr>
  <tr><td>Valid user</td><td>${valid}</td></tr>
  <tr><td>Groups</td><td><c:out value="${groups}"/></td></tr>
  <tr><td>In experiment ${experiment}</td><td>${inExperiment}</td></tr>
</table>
<cal:listFilter items="${shifters}" var="member" filteredVar="others">
  <cal:accept test="${member.slacId != info.slacId}"/>
</cal:listFilter>
<p>The other shifters, by last name:
<c:forEach items="${others}" var="member"><c:out value="${member.fullName}"/>; </c:forEach></p>
<p>Shifts needed for ${shifters.size()} shifters, three to a shift: ${cal:ceil(shifters.size() / 3)}</p>
</body>
</html>
