<%-- The list is the start page. --%>
<% response.sendRedirect("queryEmployee.do"); %>
