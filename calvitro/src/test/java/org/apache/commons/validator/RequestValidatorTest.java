/*
 * Tests RequestValidator, which here checks only the fields whose names were submitted as request
 * parameters. Each call parses the inline rules into new ValidatorResources and copies the request
 * parameters into a map that serves as the bean. The bean, the errors and the request are passed
 * as parameters under the names that the rules' methodParams list.
 */
package org.apache.commons.validator;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.struts.action.ActionMessages;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class RequestValidatorTest {

	/**
	 * Argument types of the FieldChecks methods, in order. The validator fills each one from the
	 * parameter set under that class name.
	 */
	private static final String PARAMS = "java.lang.Object,org.apache.commons.validator.ValidatorAction,"
			+ "org.apache.commons.validator.Field,org.apache.struts.action.ActionMessages,"
			+ "org.apache.commons.validator.Validator,javax.servlet.http.HttpServletRequest";

	/**
	 * name is required, age is required and must be an integer, and size must be an integer but
	 * carries page 1.
	 */
	private static final String RULES = "<!DOCTYPE form-validation PUBLIC"
			+ " \"-//Apache Software Foundation//DTD Commons Validator Rules Configuration 1.1.3//EN\""
			+ " \"http://jakarta.apache.org/commons/dtds/validator_1_1_3.dtd\"><form-validation><global>"
			+ "<validator name=\"required\" classname=\"org.apache.struts.validator.FieldChecks\""
			+ " method=\"validateRequired\" methodParams=\"" + PARAMS + "\" msg=\"errors.required\"/>"
			+ "<validator name=\"integer\" classname=\"org.apache.struts.validator.FieldChecks\""
			+ " method=\"validateInteger\" methodParams=\"" + PARAMS + "\" msg=\"errors.integer\"/>"
			+ "</global><formset><form name=\"person\">"
			+ "<field property=\"name\" depends=\"required\"/>"
			+ "<field property=\"age\" depends=\"required,integer\"/>"
			+ "<field property=\"size\" depends=\"integer\" page=\"1\"/>"
			+ "</form></formset></form-validation>";

	private ValidatorResults validate(MockHttpServletRequest request, int page) throws Exception {
		ValidatorResources resources = new ValidatorResources(new ByteArrayInputStream(RULES.getBytes("UTF-8")));
		Map bean = new HashMap();
		Map parameters = request.getParameterMap();
		for (java.util.Iterator i = parameters.keySet().iterator(); i.hasNext();) {
			String name = (String) i.next();
			// getParameter keeps only the first value of each parameter, so every bean value is a
			// String.
			bean.put(name, request.getParameter(name));
		}
		ActionMessages errors = new ActionMessages();
		RequestValidator validator = new RequestValidator(resources, "person");
		validator.setParameter(Validator.BEAN_PARAM, bean);
		validator.setParameter(ActionMessages.class.getName(), errors);
		validator.setParameter("javax.servlet.http.HttpServletRequest", request);
		// A field whose page is higher than this one is skipped.
		validator.setPage(page);
		return validator.validate();
	}

	@Test
	public void onlyTheSubmittedFieldsAreChecked() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// On page 0, age "x1" fails the integer check. size is skipped because of its page. name
		// was not submitted, so it is not checked even though it is required. Only age appears in
		// the results.
		request.addParameter("age", "x1");
		request.addParameter("size", "big");
		ValidatorResults results = validate(request, 0);
		assertEquals(Collections.singleton("age"), results.getPropertyNames());
		assertFalse(results.getValidatorResult("age").isValid("integer"));

		// name is now submitted empty and fails required. age 41 passes. On page 1, size "big" is
		// checked and fails the integer check.
		request.setParameter("name", "");
		request.setParameter("age", "41");
		results = validate(request, 1);
		assertEquals(new HashSet(Arrays.asList(new String[] { "name", "age", "size" })), results.getPropertyNames());
		assertFalse(results.getValidatorResult("name").isValid("required"));
		assertTrue(results.getValidatorResult("age").isValid("integer"));
		assertFalse(results.getValidatorResult("size").isValid("integer"));
	}
}
