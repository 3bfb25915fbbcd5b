/*
 * Checks how CRUDAction picks an operation from the mapping path alone. The word right after the
 * leading slash selects one of the protected operations, and unknown words are refused. ItemAction
 * answers each operation with a forward named after it, so the name of the returned forward shows
 * which method ran. The second test shows that CRUDAction's isBack looks only at the BACK request
 * parameter, not at the attribute BaseAction reads.
 */
package com.calvitro.struts.action;

import static org.junit.Assert.*;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class CRUDActionTest {

	/** Answers each operation with a forward named after it; find and delete stay unmapped. */
	public static class ItemAction extends CRUDAction {
		private ActionForward forward(String name) {
			return new ActionForward(name, "/" + name + ".jsp", false);
		}
		protected ActionForward view(ActionMapping m, ActionForm f, HttpServletRequest q, HttpServletResponse r) { return forward("view"); }
		protected ActionForward manageList(ActionMapping m, ActionForm f, HttpServletRequest q, HttpServletResponse r) { return forward("manageList"); }
		protected ActionForward viewList(ActionMapping m, ActionForm f, HttpServletRequest q, HttpServletResponse r) { return forward("viewList"); }
		protected ActionForward query(ActionMapping m, ActionForm f, HttpServletRequest q, HttpServletResponse r) { return forward("query"); }
		protected ActionForward makeNew(ActionMapping m, ActionForm f, HttpServletRequest q, HttpServletResponse r) { return forward("new"); }
		protected ActionForward edit(ActionMapping m, ActionForm f, HttpServletRequest q, HttpServletResponse r) { return forward("edit"); }
		protected ActionForward insert(ActionMapping m, ActionForm f, HttpServletRequest q, HttpServletResponse r) { return forward("insert"); }
		protected ActionForward update(ActionMapping m, ActionForm f, HttpServletRequest q, HttpServletResponse r) { return forward("update"); }
		public boolean back(HttpServletRequest request) { return isBack(request); }
	}

	private final ItemAction action = new ItemAction();
	private final MockHttpServletRequest request = new MockHttpServletRequest();

	/**
	 * No form or response is passed, so the chosen operation receives nulls; only the forward's
	 * name is checked.
	 */
	private String route(String path) throws Exception {
		ActionMapping mapping = new ActionMapping();
		mapping.setPath(path);
		return action.execute(mapping, null, request, null).getName();
	}

	private void refused(String path) throws Exception {
		try {
			route(path);
			fail(path);
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void routesByThePathPrefix() throws Exception {
		// Pairs of path and expected forward name. /viewListItems must reach viewList rather than
		// view, and /newItem reaches makeNew, whose forward is named new.
		String[] routes = { "/editItem", "edit", "/newItem", "new", "/queryItem", "query", "/insertItem", "insert",
				"/updateItem", "update", "/viewListItems", "viewList", "/manageListItems", "manageList",
				"/viewItem", "view" };
		for (int i = 0; i < routes.length; i += 2)
			assertEquals(routes[i], routes[i + 1], route(routes[i]));
		// find and delete have no operation; a verb that is not at the start, as in itemEdit, or a
		// bare list is not recognised.
		refused("/findItem");
		refused("/deleteItem");
		refused("/itemEdit");
		refused("/listItems");
	}

	@Test
	public void backIsOnlyTheBackParameter() {
		// The back attribute that BaseAction reads is ignored here.
		request.setAttribute(BackToInputActionException.BACK_ATTRIBUTE_KEY, Boolean.TRUE);
		assertFalse(action.back(request));
		// Only the value true counts: yes does not, and setParameter then replaces it with true.
		request.addParameter(CRUDAction.BACK, "yes");
		assertFalse(action.back(request));
		request.setParameter(CRUDAction.BACK, "true");
		assertTrue(action.back(request));
	}
}
