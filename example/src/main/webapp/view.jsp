<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html:html>
<head><title><bean:message key="employee.edit.title"/></title></head>
<body>
<table>
  <tr><td><bean:message key="employee.name"/></td><td><bean:write name="employeeViewForm" property="name"/></td></tr>
  <tr><td><bean:message key="employee.age"/></td><td><bean:write name="employeeViewForm" property="age"/></td></tr>
  <tr><td><bean:message key="employee.hired"/></td><td><bean:write name="employeeViewForm" property="hired"/></td></tr>
</table>
</body>
</html:html>
