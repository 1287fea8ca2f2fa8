<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Not authorized</title></head>
<body>
<h1>Not authorized</h1>
<p>User <c:out value="${param.user}"/> belongs to none of these groups:
<c:forEach items="${paramValues.restrictedToGroup}" var="group"><c:out value="${group}"/> </c:forEach></p>
<p>Ask <c:out value="${param.administrator}"/> to be added.</p>
<p>Requested page: <c:out value="${param.service}"/>. Other mode: <a href="index.jsp?experiment=EXO">EXO</a> | <a href="index.jsp?experiment=DEMO">DEMO</a></p>
</body>
</html>
