<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="cal" uri="urn:org.caltavel.web" %>
<jsp:useBean id="refresh" class="org.caltavel.web.base.filters.refresh.RefreshPreferencesBean" scope="session"/>
<c:catch var="refused"><jsp:setProperty name="refresh" property="*"/></c:catch>
<html>
<head><title>Preferences</title></head>
<body>
<h1>Preferences</h1>
<c:if test="${refused != null}"><p>Not saved: <c:out value="${refused.cause.cause.message}"/></p></c:if>
<cal:preferences name="refresh" title="Save" savePreferences="${param.UpdatePreferences != null && refused == null}">
  <tr><td>Refresh rate (seconds)</td><td><input name="refreshRate" value="${refresh.refreshRate}"/></td></tr>
</cal:preferences>
<p><a href="index.jsp">Back</a></p>
</body>
</html>
