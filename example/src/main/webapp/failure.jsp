<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html:html>
<head><title><bean:message key="failure.title"/></title></head>
<body>
<h1><bean:message key="failure.title"/></h1>
<html:errors/>
<logic:present name="X_exception" scope="request">
  <p><bean:write name="X_exception" property="message" scope="request"/></p>
</logic:present>
<p><html:link action="/queryEmployee"><bean:message key="link.back"/></html:link></p>
</body>
</html:html>
