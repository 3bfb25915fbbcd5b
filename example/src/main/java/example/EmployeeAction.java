/*
 * Serves the employee list and the single-employee screens through the CRUDAction hooks, using the
 * Hibernate session from HibernateFilter for every read and write. query counts the matching rows
 * into the BeanQueryForm and pulls the page back into range. It then orders by an allowed column
 * and either exports every match or lists one page. view and edit load the employee named by the
 * ID parameter, and insert, update and delete change it and redirect to the list. The class also
 * supplies the head and row cells that ExportUtil writes.
 */
package example;

import com.calvitro.filter.HibernateFilter;
import com.calvitro.struts.action.ActionException;
import com.calvitro.struts.action.BackToInputActionException;
import com.calvitro.struts.action.CRUDAction;
import com.calvitro.struts.form.BeanActionForm;
import com.calvitro.struts.form.BeanForm;
import com.calvitro.struts.form.BeanQueryForm;
import com.calvitro.utils.ExportUtil;
import com.calvitro.utils.Exportable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * List, page, order, export, view, add, edit and delete employees; every path of the CRUD
 * mappings (/queryEmployee, /editEmployee, ...) comes here.
 */
public class EmployeeAction extends CRUDAction implements Exportable {

	/** the columns a user may order by */
	private static final List ORDERS = Arrays.asList(new String[] { "name", "age", "hired" });

	/**
	 * The true flag makes this a redirect to the list rather than a forward.
	 */
	private static final ActionForward LIST = new ActionForward("/queryEmployee.do", true);

	private Employee load(HttpServletRequest request) throws Exception {
		// A missing or non-numeric ID makes Long.valueOf throw. An id with no row gives an
		// ActionException with key error.notFound and the id.
		Long id = Long.valueOf(request.getParameter(ID));
		Employee employee = (Employee) HibernateFilter.currentSession().get(Employee.class, id);
		if (employee == null)
			throw new ActionException("error.notFound", id);
		return employee;
	}

	protected ActionForward query(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		BeanQueryForm queryForm = (BeanQueryForm) form;
		if (queryForm.isFirstInit())
			queryForm.init(0, 5);
		Session session = HibernateFilter.currentSession();
		String name = (String) queryForm.get("name");
		// The name is trimmed and wrapped in %, so a null or empty name matches every row. The
		// pattern is bound as a query parameter.
		String like = "%" + (name == null ? "" : name.trim()) + "%";
		Query count = session.createQuery("select count(*) from Employee e where e.name like :name");
		count.setString("name", like);
		queryForm.setCount(String.valueOf(count.uniqueResult()));
		// If rows have gone, the current page can lie past the end. For example, page index 4 with
		// 12 rows of 5 gives 3 pages, so the form moves to index 2.
		if (queryForm.getPageNoAsInt() >= queryForm.getPageCount())
			queryForm.init(queryForm.getPageCount() - 1, queryForm.getPageSizeAsInt());
		// Only the listed column names are joined into the HQL; any other order value orders by
		// id.
		String order = ORDERS.contains(queryForm.getOrder()) ? queryForm.getOrder() : "id";
		Query query = session.createQuery("from Employee e where e.name like :name order by e." + order
				+ (queryForm.isDescend() ? " desc" : ""));
		query.setString("name", like);
		String exportType = queryForm.getExportType();
		if (exportType != null && exportType.length() > 0) {
			// The export type is cleared first, so the form no longer holds it after this request.
			// All matching rows are exported, not just one page. Returning null tells Struts the
			// response is already written.
			queryForm.setExportType(null);
			ExportUtil.export(exportType, query.list(), "employees", request, response, this);
			return null;
		}
		// The offset is page index times page size; index 2 with size 5 starts at row 10.
		query.setFirstResult(queryForm.getPageNextSeq());
		query.setMaxResults(queryForm.getPageSizeAsInt());
		request.setAttribute("employees", query.list());
		return mapping.findForward("list");
	}

	protected ActionForward view(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		((BeanActionForm) form).populate(load(request));
		return mapping.findForward("view");
	}

	protected ActionForward makeNew(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return mapping.findForward("edit");
	}

	protected ActionForward edit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		((BeanForm) form).populateToForm(load(request));
		return mapping.findForward("edit");
	}

	protected ActionForward insert(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Employee employee = (Employee) ((BeanForm) form).newBean(request, new String[] { "id" });
		// The name is checked before save, so a duplicate is rejected before anything is stored.
		checkUnique(employee);
		HibernateFilter.currentSession().save(employee);
		return LIST;
	}

	protected ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Employee employee = load(request);
		((BeanForm) form).populateToBean(employee, (String[]) null, new String[] { "id" });
		checkUnique(employee);
		return LIST;
	}

	protected ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HibernateFilter.currentSession().delete(load(request));
		return LIST;
	}

	/**
	 * Counts other employees with the same name. A new employee still has a null id, so -1 is
	 * bound to give the e.id <> :id condition a value. A duplicate raises
	 * BackToInputActionException with key error.duplicate, the name and the field name.
	 */
	private void checkUnique(Employee employee) throws Exception {
		Query query = HibernateFilter.currentSession().createQuery(
				"select count(*) from Employee e where e.name = :name and e.id <> :id");
		query.setString("name", employee.getName());
		query.setLong("id", employee.getId() == null ? -1 : employee.getId().longValue());
		if (((Number) query.uniqueResult()).intValue() > 0)
			throw new BackToInputActionException("error.duplicate", employee.getName(), "name");
	}

	public void exportHead(List row, HttpServletRequest request) {
		MessageResources messages = getResources(request);
		Locale locale = getLocale(request);
		// Header texts come from the message resources in the request's locale, in the same order
		// as the cells that exportRow adds.
		row.add(messages.getMessage(locale, "employee.id"));
		row.add(messages.getMessage(locale, "employee.name"));
		row.add(messages.getMessage(locale, "employee.age"));
		row.add(messages.getMessage(locale, "employee.hired"));
	}

	public void exportRow(List row, Object obj, HttpServletRequest request) {
		Employee employee = (Employee) obj;
		row.add(employee.getId());
		row.add(employee.getName());
		row.add(employee.getAge());
		// The hire date is written as yyyy/MM/dd with a new formatter on each call. A null date
		// stays a null cell.
		row.add(employee.getHired() == null ? null : new SimpleDateFormat("yyyy/MM/dd").format(employee.getHired()));
	}
}
