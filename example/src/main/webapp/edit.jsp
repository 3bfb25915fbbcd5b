<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<bean:define id="employeeId" name="employeeForm" property="id" type="java.lang.String"/>
<html:html>
<head><title><bean:message key="employee.edit.title"/></title></head>
<body>
<h1><bean:message key="employee.edit.title"/></h1>
<html:errors/>
<html:form action='<%= employeeId.length() == 0 ? "/insertEmployee" : "/updateEmployee" %>'>
  <html:hidden property="id"/>
  <table>
    <tr><td><bean:message key="employee.name"/></td><td><html:text property="name"/></td></tr>
    <tr><td><bean:message key="employee.age"/></td><td><html:text property="age"/></td></tr>
    <tr><td><bean:message key="employee.hired"/></td><td><html:text property="hired"/> <bean:message key="employee.hired.hint"/></td></tr>
  </table>
  <html:submit><bean:message key="button.save"/></html:submit>
</html:form>
<p><html:link action="/queryEmployee"><bean:message key="link.back"/></html:link></p>
</body>
</html:html>
