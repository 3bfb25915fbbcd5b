/*
 * Has two dispatch targets. raiseAges adds one to the age of each employee that has an age, posts
 * a global message and forwards to list. fail always throws IllegalStateException.
 */
package example;

import com.calvitro.filter.HibernateFilter;
import com.calvitro.struts.action.BaseAction;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Reached by parameter dispatch: each mapping's parameter names the method to run.
 */
public class ToolsAction extends BaseAction {

	public ActionForward raiseAges(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The query leaves out null ages, so intValue never meets a null. The new ages are set on
		// the loaded employees, and this method makes no save call.
		Iterator employees = HibernateFilter.currentSession().find("from Employee e where e.age is not null").iterator();
		while (employees.hasNext()) {
			Employee employee = (Employee) employees.next();
			employee.setAge(new Integer(employee.getAge().intValue() + 1));
		}
		postGlobalMessage("message.raised", request);
		return mapping.findForward("list");
	}

	public ActionForward fail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		throw new IllegalStateException("This action always fails.");
	}
}
