/*
 * Runs CustomActionMappingExceptionHandler directly against a module with failure and
 * dialogFailure forwards, and checks where each kind of exception sends the request and what it
 * leaves there. BackToInputActionException returns to the mapping's input with a field error and
 * the back flag. ActionException goes to failure with a global message. Any other exception goes
 * to failure, or to dialogFailure for a dialog mapping, with the exception kept on the request.
 * Each case sets the X_TRANSACTION_SHOULD_ROLLBACK attribute.
 */
package com.calvitro.struts.action;

import static org.junit.Assert.*;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ExceptionHandlerTest {

	private final MockHttpServletRequest request = new MockHttpServletRequest();

	/**
	 * Each call builds a fresh module, but the request is shared within a test, so a second handle
	 * call sees what the first one left.
	 */
	private ActionForward handle(Exception e, ActionMapping mapping) throws Exception {
		ModuleConfig config = new ModuleConfigImpl("");
		config.addForwardConfig(new ActionForward("failure", "/failure.jsp", false));
		config.addForwardConfig(new ActionForward("dialogFailure", "/dialogFailure.jsp", false));
		mapping.setPath("/editItem");
		mapping.setInput("/edit.jsp");
		mapping.setModuleConfig(config);
		ExceptionConfig exceptionConfig = new ExceptionConfig();
		exceptionConfig.setType(Exception.class.getName());
		// The config's key is not what an ActionException stores: its own key, error.notFound, is
		// used instead.
		exceptionConfig.setKey("error.unexpected");
		return new CustomActionMappingExceptionHandler().execute(e, exceptionConfig, mapping, null, request, null);
	}

	private ActionMessage storedMessage(String property) {
		return (ActionMessage) ((ActionMessages) request.getAttribute(Globals.ERROR_KEY)).get(property).next();
	}

	@Test
	public void backToInputReturnsToTheInputPageWithTheFieldsError() throws Exception {
		ActionForward forward = handle(new BackToInputActionException("error.duplicate", "Ann", "name"),
				new CustomActionMapping());
		assertEquals("/edit.jsp", forward.getPath());
		assertEquals(Boolean.TRUE, request.getAttribute(BackToInputActionException.BACK_ATTRIBUTE_KEY));
		assertEquals(Boolean.TRUE, request.getAttribute("X_TRANSACTION_SHOULD_ROLLBACK"));
		ActionMessage message = storedMessage("name");
		assertEquals("error.duplicate", message.getKey());
		assertEquals("Ann", message.getValues()[0]);
	}

	@Test
	public void anActionExceptionBecomesAMessageOnTheFailurePage() throws Exception {
		// Both values stay as given, an Integer and a String, and no back flag is set because the
		// forward is not the input.
		ActionForward forward = handle(new ActionException("error.notFound", new Integer(9), "x"), new ActionMapping());
		assertEquals("/failure.jsp", forward.getPath());
		assertNull(request.getAttribute(BackToInputActionException.BACK_ATTRIBUTE_KEY));
		ActionMessage message = storedMessage(null);
		assertEquals("error.notFound", message.getKey());
		assertEquals(2, message.getValues().length);
		assertEquals(Boolean.TRUE, request.getAttribute("X_TRANSACTION_SHOULD_ROLLBACK"));
	}

	@Test
	public void anyOtherExceptionGoesToTheFailurePageOfItsKind() throws Exception {
		IllegalStateException failure = new IllegalStateException("boom");
		CustomActionMapping dialog = new CustomActionMapping();
		dialog.setDialog(true);
		// A dialog mapping gets dialogFailure; the exception object itself is stored under
		// X_exception, and no message is added.
		assertEquals("/dialogFailure.jsp", handle(failure, dialog).getPath());
		assertSame(failure, request.getAttribute("X_exception"));
		assertNull(request.getAttribute(Globals.ERROR_KEY));
		assertEquals("/failure.jsp", handle(failure, new CustomActionMapping()).getPath());
		assertEquals(Boolean.TRUE, request.getAttribute("X_TRANSACTION_SHOULD_ROLLBACK"));
	}
}
