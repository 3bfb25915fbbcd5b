<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://www.calvitro.com/tags/page" prefix="page" %>
<html:html>
<head>
<title><bean:message key="employee.list.title"/></title>
<script type="text/javascript">
  function submitList(pageNo, exportType) {
    var f = document.forms['employeeListForm'];
    f.pageNo.value = pageNo;
    f.exportType.value = exportType;
    f.submit();
    f.exportType.value = '';
  }
  function gotoPage(n) { submitList(n, ''); }
  function exportAs(type) { submitList(document.forms['employeeListForm'].pageNo.value, type); }
  function changeOrder(order, descend) {
    var f = document.forms['employeeListForm'];
    f.order.value = order;
    f.descend.value = descend;
    submitList(0, '');
  }
</script>
</head>
<body>
<h1><bean:message key="employee.list.title"/></h1>
<html:messages id="message" message="true"><p><bean:write name="message"/></p></html:messages>
<html:form action="/queryEmployee">
  <html:hidden property="pageNo"/>
  <html:hidden property="order"/>
  <html:hidden property="descend"/>
  <html:hidden property="exportType"/>
  <p><bean:message key="employee.name"/> <html:text property="name"/>
    <html:submit onclick="this.form.pageNo.value = 0"><bean:message key="button.search"/></html:submit></p>
  <table border="1" cellpadding="4">
    <tr>
      <th><page:order order="name"><bean:message key="employee.name"/><page:orderAsc> &#9650;</page:orderAsc><page:orderDesc> &#9660;</page:orderDesc></page:order></th>
      <th><page:order order="age"><bean:message key="employee.age"/><page:orderAsc> &#9650;</page:orderAsc><page:orderDesc> &#9660;</page:orderDesc></page:order></th>
      <th><page:order order="hired"><bean:message key="employee.hired"/><page:orderAsc> &#9650;</page:orderAsc><page:orderDesc> &#9660;</page:orderDesc></page:order></th>
      <th></th>
    </tr>
    <logic:iterate id="employee" name="employees">
    <tr>
      <td><bean:write name="employee" property="name"/></td>
      <td><bean:write name="employee" property="age"/></td>
      <td><bean:write name="employee" property="hired" format="yyyy/MM/dd"/></td>
      <td>
        <html:link action="/editEmployee" paramId="id" paramName="employee" paramProperty="id"><bean:message key="link.edit"/></html:link>
        <html:link action="/deleteEmployee" paramId="id" paramName="employee" paramProperty="id"><bean:message key="link.delete"/></html:link>
        <a href="dialog.do?title=dialog.view&amp;viewEmployee.do?id=<bean:write name="employee" property="id"/>" target="_blank"><bean:message key="link.view"/></a>
      </td>
    </tr>
    </logic:iterate>
  </table>
  <p>
    <page:first styleClass="nav">&laquo;</page:first><page:noFirst>&laquo;</page:noFirst>
    <page:previous styleClass="nav">&lsaquo;</page:previous><page:noPrevious>&lsaquo;</page:noPrevious>
    <page:currentPage/> / <page:pageCount/> (<page:count/>)
    <page:next styleClass="nav">&rsaquo;</page:next><page:noNext>&rsaquo;</page:noNext>
    <page:last styleClass="nav">&raquo;</page:last><page:noLast>&raquo;</page:noLast>
  </p>
  <p><bean:message key="export"/>
    <a href="javascript:exportAs('CSV')">CSV</a>
    <a href="javascript:exportAs('EXCEL')">Excel</a>
    <a href="javascript:exportAs('XML')">XML</a></p>
</html:form>
<ul>
  <li><html:link action="/newEmployee"><bean:message key="link.new"/></html:link></li>
  <li><html:link action="/raiseAges"><bean:message key="link.raise"/></html:link></li>
  <li><html:link action="/fail"><bean:message key="link.fail"/></html:link></li>
  <li><html:link action="/dialogFail"><bean:message key="link.dialogFail"/></html:link></li>
</ul>
</body>
</html:html>
