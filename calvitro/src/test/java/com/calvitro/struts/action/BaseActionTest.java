/*
 * Exercises BaseAction through ToolsAction, a subclass that supplies dispatch targets and exposes
 * protected helpers. execute calls the method named by the mapping's parameter, sets no-cache
 * headers and returns that method's forward. A parameter naming no method, or a method that
 * returns nothing, is refused with UnsupportedOperationException, while a checked exception from
 * the target reaches the caller unchanged. The other tests cover getErrors after
 * CustomActionMappingExceptionHandler has stored an error, getForm building another action's form
 * in its scope, and isBack reading a request attribute.
 */
package com.calvitro.struts.action;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class BaseActionTest {

	/**
	 * save posts one error and one message so both stores can be checked; nothing returns void, so
	 * dispatch has no forward; the last three widen protected helpers for the asserts.
	 */
	public static class ToolsAction extends BaseAction {
		public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) {
			postGlobalError("error.saved", "x", request);
			postGlobalMessage("message.saved", request);
			return mapping.findForward("done");
		}
		public ActionForward broken(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) throws IOException {
			throw new IOException("disk");
		}
		public void nothing(ActionMapping mapping, ActionForm form, HttpServletRequest request,
				HttpServletResponse response) {
		}
		public ActionForm form(String path, HttpServletRequest request) {
			return getForm(path, request);
		}
		public boolean back(HttpServletRequest request) {
			return isBack(request);
		}
		public ActionMessages errors(HttpServletRequest request) {
			return getErrors(request);
		}
	}

	private final ToolsAction action = new ToolsAction();
	private final MockHttpServletRequest request = new MockHttpServletRequest();
	private final MockHttpServletResponse response = new MockHttpServletResponse();

	/**
	 * Each mapping forwards done to /done.jsp; the parameter names the method execute should call.
	 */
	private static ActionMapping mapping(String parameter) {
		ActionMapping mapping = new ActionMapping();
		mapping.setPath("/tools");
		mapping.setParameter(parameter);
		mapping.addForwardConfig(new ActionForward("done", "/done.jsp", false));
		return mapping;
	}

	private void refused(String parameter, String message) throws Exception {
		try {
			action.execute(mapping(parameter), null, request, response);
			fail(parameter);
		} catch (UnsupportedOperationException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void dispatchesToTheMethodNamedByTheParameter() throws Exception {
		ActionForward forward = action.execute(mapping("save"), null, request, response);
		assertEquals("/done.jsp", forward.getPath());
		// The response headers show that execute turns off caching for a dispatched request.
		assertEquals("No-cache", response.getHeader("Pragma"));
		assertEquals("no-cache", response.getHeader("Cache-Control"));
		assertEquals(0L, response.getDateHeader("Expires"));
		// postGlobalError and postGlobalMessage land under Struts' ERROR_KEY and MESSAGE_KEY, and
		// getErrors reads back the one error.
		assertEquals(1, ((ActionErrors) request.getAttribute(Globals.ERROR_KEY)).size());
		assertEquals(1, ((ActionMessages) request.getAttribute(Globals.MESSAGE_KEY)).size());
		assertEquals(1, action.errors(request).size());
	}

	@Test
	public void getErrorsReturnsWhatTheExceptionHandlerStoredForAnInputAction() throws Exception {
		CustomActionMapping save = new CustomActionMapping();
		save.setPath("/saveInvoice");
		save.setInput("/editInvoice.do");
		save.setModuleConfig(new ModuleConfigImpl(""));
		ExceptionConfig handled = new ExceptionConfig();
		handled.setType(Exception.class.getName());
		// The handler runs as Struts would run it after an action threw: it stores the field error
		// on the request and returns the mapping's input.
		ActionForward input = new CustomActionMappingExceptionHandler().execute(
				new BackToInputActionException("invoice.dup", "INV-0042", "number"), handled, save, null, request, null);
		assertEquals("/editInvoice.do", input.getPath());

		// The error is filed under the property given as the exception's third argument, and its
		// second argument is the first value.
		ActionMessage error = (ActionMessage) action.errors(request).get("number").next();
		assertEquals("invoice.dup", error.getKey());
		assertEquals("INV-0042", error.getValues()[0]);
		// A request with no stored errors gives an empty collection, not null.
		assertEquals(0, action.errors(new MockHttpServletRequest()).size());
	}

	@Test
	public void refusesWhatItCannotDispatch() throws Exception {
		// A null parameter, an unknown name and a method returning nothing all give the same
		// message.
		refused(null, "action not implemented.");
		refused("missing", "action not implemented.");
		refused("nothing", "action not implemented.");
		try {
			// A checked exception from the target is not wrapped.
			action.execute(mapping("broken"), null, request, response);
			fail();
		} catch (IOException e) {
			assertEquals("disk", e.getMessage());
		}
	}

	@Test
	public void getFormCreatesTheFormOfAnotherActionInItsScope() throws Exception {
		// getForm finds /search's form-bean and scope through the module config that Struts keeps
		// on the request under MODULE_KEY.
		ModuleConfig config = new ModuleConfigImpl("");
		FormBeanConfig formBean = new FormBeanConfig();
		formBean.setName("searchForm");
		formBean.setType(DynaActionForm.class.getName());
		formBean.addFormPropertyConfig(new FormPropertyConfig("text", "java.lang.String", "all"));
		config.addFormBeanConfig(formBean);
		ActionMapping search = new ActionMapping();
		search.setPath("/search");
		search.setName("searchForm");
		search.setScope("session");
		config.addActionConfig(search);
		config.freeze();
		request.setAttribute(Globals.MODULE_KEY, config);

		// The form is built with its initial value all and stored in the session under the
		// form-bean name, because the mapping's scope is session and it sets no attribute.
		DynaActionForm form = (DynaActionForm) action.form("/search", request);
		assertEquals("all", form.get("text"));
		assertSame(form, request.getSession().getAttribute("searchForm"));

		// isBack is false until BACK_ATTRIBUTE_KEY is set to TRUE on the request.
		assertFalse(action.back(request));
		request.setAttribute(BackToInputActionException.BACK_ATTRIBUTE_KEY, Boolean.TRUE);
		assertTrue(action.back(request));
	}
}
