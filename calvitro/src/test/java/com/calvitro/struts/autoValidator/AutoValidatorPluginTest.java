/*
 * Checks that AutoValidatorPlugin extends the commons-validator forms parsed from a small
 * validation XML, adding rules for each property of Employee and for the form-bean's requires
 * list. It also checks that SpringHibernateAutoValidatorPlugin further adds maxlength from a
 * database column. setUp builds a frozen module whose two actions share employeeForm, one under
 * its own attribute, and stores the ValidatorResources where the plug-ins read them. Hand-written
 * rules are kept and extended, and a skip variable keeps rules off that field.
 */
package com.calvitro.struts.autoValidator;

import static org.junit.Assert.*;

import com.calvitro.struts.form.config.BeanFormConfig;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.util.Locale;

import javax.servlet.ServletContext;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Form;
import org.apache.commons.validator.ValidatorResources;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/**
 * The plug-ins run as ActionServlet runs them: after Struts' ValidatorPlugIn has stored the
 * ValidatorResources, with the module's form-beans and actions.
 */
public class AutoValidatorPluginTest {

	/**
	 * Hand-written rules: name already depends on mask and has its own label key, and age carries
	 * skip set to TRUE.
	 */
	private static final String VALIDATION = "<!DOCTYPE form-validation PUBLIC"
			+ " \"-//Apache Software Foundation//DTD Commons Validator Rules Configuration 1.1.3//EN\""
			+ " \"http://jakarta.apache.org/commons/dtds/validator_1_1_3.dtd\">"
			+ "<form-validation><formset><form name=\"employeeForm\">"
			+ "<field property=\"name\" depends=\"mask\"><arg0 key=\"label.name\"/>"
			+ "<var><var-name>mask</var-name><var-value>^[A-Z]</var-value></var></field>"
			+ "<field property=\"age\"><var><var-name>skip</var-name><var-value>TRUE</var-value></var></field>"
			+ "</form></formset></form-validation>";

	private final MockServletContext servletContext = new MockServletContext();
	private ValidatorResources resources;
	private ModuleConfig moduleConfig;
	/**
	 * ActionServlet is subclassed only to hand the plug-ins the mock servlet context.
	 */
	private final ActionServlet servlet = new ActionServlet() {
		public ServletContext getServletContext() {
			return servletContext;
		}
	};

	private static ActionMapping action(String path, String name, String attribute) {
		ActionMapping mapping = new ActionMapping();
		mapping.setPath(path);
		mapping.setName(name);
		mapping.setAttribute(attribute);
		return mapping;
	}

	@Before
	public void setUp() throws Exception {
		resources = new ValidatorResources(new ByteArrayInputStream(VALIDATION.getBytes("UTF-8")));
		// Stored under the key Struts' ValidatorPlugIn uses for the default module, where the
		// plug-ins look for it.
		servletContext.setAttribute("org.apache.commons.validator.VALIDATOR_RESOURCES", resources);
		moduleConfig = new ModuleConfigImpl("");
		BeanFormConfig formBean = new BeanFormConfig();
		formBean.setName("employeeForm");
		formBean.setType(Employee.class.getName());
		// hired still ends up required, so the space after the comma is tolerated.
		formBean.setRequires("name, hired");
		moduleConfig.addFormBeanConfig(formBean);
		moduleConfig.addActionConfig(action("/insertEmployee", "employeeForm", null));
		// Same form-bean under the attribute employeeQuery, which gets a generated form of its
		// own.
		moduleConfig.addActionConfig(action("/findEmployee", "employeeForm", "employeeQuery"));
		moduleConfig.freeze();
	}

	private Field field(String form, String property) {
		return resources.getForm(Locale.getDefault(), form).getField(property);
	}

	@Test
	public void rulesFollowThePropertyTypes() throws Exception {
		new AutoValidatorPlugin().init(servlet, moduleConfig);

		Field name = field("employeeForm", "name");
		// required goes before the existing mask, and the hand-written arg0 key stays.
		assertEquals("required,mask", name.getDepends());
		assertEquals("label.name", name.getArg(0).getKey());
		Field age = field("employeeForm", "age");
		// skip leaves age without rules, yet it still gets the default label key employee.age.
		assertNull(age.getDepends());
		assertEquals("employee.age", age.getArg(0).getKey());
		assertEquals("integer", field("employeeForm", "id").getDepends());
		assertEquals("double", field("employeeForm", "salary").getDepends());
		Field hired = field("employeeForm", "hired");
		assertEquals("required,date", hired.getDepends());
		// The date pattern appears both as datePattern and as a literal arg1 for the date message,
		// not as a resource key.
		assertEquals("yyyy/MM/dd", hired.getVarValue("datePattern"));
		assertEquals("yyyy/MM/dd", hired.getArg("date", 1).getKey());
		assertFalse(hired.getArg("date", 1).getResource());

		// an action under another attribute gets a form of its own
		Form query = resources.getForm(Locale.getDefault(), "employeeQuery");
		// The generated employeeQuery form has no hand-written skip, so age gets integer, and
		// hired is required there too.
		assertEquals("integer", query.getField("age").getDepends());
		assertEquals("required,date", query.getField("hired").getDepends());
	}

	@Test
	public void theSpringHibernatePluginAddsTheColumnLength() throws Exception {
		// Creates the employee table in in-memory HSQLDB; emp_name varchar(30) is the column whose
		// length should reach the name field.
		DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:hsqldb:mem:validator", "SA", "");
		Connection conn = dataSource.getConnection();
		conn.createStatement().execute("create table employee (emp_id integer, emp_name varchar(30), age integer,"
				+ " salary double, hired date)");
		conn.close();
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		context.getBeanFactory().registerSingleton("dataSource", dataSource);
		context.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);

		SpringHibernateAutoValidatorPlugin plugin = new SpringHibernateAutoValidatorPlugin();
		// The mappings file lists Hibernate mapping resources picked out by the xpath; upper-case
		// table and column names match how HSQLDB stores unquoted identifiers.
		plugin.setPath("/com/calvitro/struts/autoValidator/mappings.xml");
		plugin.setXpath("/hibernate-configuration/session-factory/mapping/@resource");
		plugin.setDateSourceId("dataSource");
		plugin.setTableNameUpperCase(true);
		plugin.setColumnNameUpperCase(true);
		plugin.init(servlet, moduleConfig);

		Field name = field("employeeForm", "name");
		// maxlength is appended after the existing rules, with 30 from the column as both the var
		// and the message arg.
		assertEquals("required,mask,maxlength", name.getDepends());
		assertEquals("30", name.getVarValue("maxlength"));
		assertEquals("30", name.getArg("maxlength", 1).getKey());
		// id keeps only integer and gains no maxlength.
		assertEquals("integer", field("employeeForm", "id").getDepends());
	}
}
