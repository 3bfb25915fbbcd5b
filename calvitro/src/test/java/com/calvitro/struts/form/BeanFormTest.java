/*
 * Builds BeanForm instances from a BeanFormConfig whose include, exclude, require and identity
 * patterns are matched against Person's properties, and checks the form properties that result and
 * the values copied between form and bean. createForm sets those patterns, registers the config in
 * a fresh frozen module and has RequestUtils create and reset the form; person() and fill() give
 * the bean side and the form side of each round trip. Nested beans appear on the form under
 * underscore names such as dept_id, and a nested bean with an identity is loaded through a
 * BeanLoader when its id changes. Two tests swap converter locators or the form class, and the one
 * that changes the static default locator restores it in finally.
 */
package com.calvitro.struts.form;

import static org.junit.Assert.*;

import com.calvitro.hibernate.PersistentIntegerEnum;
import com.calvitro.struts.form.beanloader.BeanLoader;
import com.calvitro.struts.form.beanloader.UnableToLoadException;
import com.calvitro.struts.form.config.BeanFormConfig;
import com.calvitro.struts.form.config.BeanFormPropertyConfig;
import com.calvitro.struts.form.converter.Converter;
import com.calvitro.struts.form.converter.ConverterLocator;
import com.calvitro.struts.form.converterLocators.DefaultConvertLocator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.apache.struts.util.RequestUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Bean forms created the way ActionServlet creates them: a BeanFormConfig set up in the order
 * the digester sets it, held by a frozen ModuleConfig, and RequestUtils.createActionForm.
 */
public class BeanFormTest {

	/**
	 * Only two instances exist, OPEN with code 1 and CLOSED with code 2; the converters find them
	 * by code, so form text 1 or 2 maps back to the same object.
	 */
	public static class Status extends PersistentIntegerEnum {
		public static final Status OPEN = new Status(1);
		public static final Status CLOSED = new Status(2);
		private Status(int code) {
			super(new Integer(code));
		}
	}

	/**
	 * Nested bean named by the identity pattern, so its id decides whether a stored Dept is
	 * loaded.
	 */
	public static class Dept {
		private Integer id;
		private String name;
		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	/**
	 * Nested bean with no identity: it is created when missing and reused when present.
	 */
	public static class Address {
		private String city;
		private String zip;
		public String getCity() { return city; }
		public void setCity(String city) { this.city = city; }
		public String getZip() { return zip; }
		public void setZip(String zip) { this.zip = zip; }
	}

	/**
	 * Bean behind personForm; secret is excluded by the patterns, label has no setter, and age and
	 * active are primitives.
	 */
	public static class Person {
		private Integer id;
		private String name;
		private int age;
		private boolean active;
		private Date birthday;
		private Dept dept;
		private Address address;
		private Status status;
		private String secret;
		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public boolean isActive() { return active; }
		public void setActive(boolean active) { this.active = active; }
		public Date getBirthday() { return birthday; }
		public void setBirthday(Date birthday) { this.birthday = birthday; }
		public Dept getDept() { return dept; }
		public void setDept(Dept dept) { this.dept = dept; }
		public Address getAddress() { return address; }
		public void setAddress(Address address) { this.address = address; }
		public Status getStatus() { return status; }
		public void setStatus(Status status) { this.status = status; }
		public String getSecret() { return secret; }
		public void setSecret(String secret) { this.secret = secret; }
		public String getLabel() { return name + "#" + id; }
	}

	private final MockHttpServletRequest request = new MockHttpServletRequest();

	/**
	 * formClassName is optional and null keeps the default form class; the form is created through
	 * the mapping and the request and reset before use.
	 */
	private BeanForm createForm(String formClassName) throws Exception {
		ModuleConfig moduleConfig = new ModuleConfigImpl("");
		BeanFormConfig config = new BeanFormConfig();
		config.setName("personForm");
		config.setType(Person.class.getName());
		if (formClassName != null)
			config.setFormClassName(formClassName);
		// With these patterns the ten form properties are id, name, age, active, birthday, status,
		// label, dept_id, dept_name and address_city: the star takes each simple property but
		// secret, dept.* and address.* add the nested ones except zip, and the nested beans
		// themselves are not form properties.
		config.setIncludes("*, dept.*, address.*");
		config.setExcludes("secret, address.zip");
		config.setRequires("name");
		config.setIdentities("dept.id");
		moduleConfig.addFormBeanConfig(config);
		ActionMapping mapping = new ActionMapping();
		mapping.setPath("/editPerson");
		mapping.setName("personForm");
		mapping.setScope("request");
		moduleConfig.addActionConfig(mapping);
		moduleConfig.freeze();
		BeanForm form = (BeanForm) RequestUtils.createActionForm(request, mapping, moduleConfig, null);
		form.reset(mapping, request);
		return form;
	}

	/**
	 * Leaves address null and sets the secret, which the excludes keep off the form.
	 */
	private static Person person() {
		Person p = new Person();
		p.setId(new Integer(3));
		p.setName("Ann");
		p.setAge(41);
		p.setActive(true);
		p.setBirthday(new GregorianCalendar(1980, Calendar.MARCH, 4).getTime());
		p.setDept(new Dept());
		p.getDept().setId(new Integer(5));
		p.getDept().setName("Sales");
		p.setStatus(Status.CLOSED);
		p.setSecret("s");
		return p;
	}

	@Test
	public void formPropertiesFollowThePatterns() throws Exception {
		BeanForm form = createForm(null);
		assertEquals(BeanForm.class, form.getClass());
		BeanFormClass formClass = (BeanFormClass) form.getDynaClass();
		Set names = new HashSet(Arrays.asList(formClass.getFormPropertyNames()));
		assertEquals(new HashSet(Arrays.asList(new String[] { "id", "name", "age", "active", "birthday", "status",
				"label", "dept_id", "dept_name", "address_city" })), names);
		assertTrue(formClass.getBeanFormPropertyConfigByFormPropertyName("name").isRequired());
		assertFalse(formClass.getBeanFormPropertyConfigByFormPropertyName("age").isRequired());
		BeanFormPropertyConfig deptId = formClass.getBeanFormPropertyConfigByFormPropertyName("dept_id");
		assertTrue(deptId.isIdentity());
		assertEquals("dept.id", deptId.getBeanPropertyName());
		assertFalse(formClass.getBeanFormPropertyConfigByFormPropertyName("address_city").isIdentity());
		// no setter: only copied to the form
		assertTrue(formClass.getBeanFormPropertyConfigByFormPropertyName("label").isToForm());
		// The boolean property keeps its bean type on the form, while age, though an int, becomes
		// a string.
		assertEquals(boolean.class, formClass.getDynaProperty("active").getType());
		assertEquals(String.class, formClass.getDynaProperty("age").getType());
	}

	@Test
	public void defaultIdentitiesAreTheNestedNamesAndToFormsAreNotWrittenBack() throws Exception {
		ModuleConfig moduleConfig = new ModuleConfigImpl("");
		BeanFormConfig config = new BeanFormConfig();
		config.setName("f");
		config.setType(Person.class.getName());
		config.setIncludes("name, dept.id");
		// name and dept_id from the includes plus the to-form age give the three properties
		// counted below.
		config.setToForms("age");
		moduleConfig.addFormBeanConfig(config);
		moduleConfig.freeze();
		// Created from the config alone, with no request or mapping.
		BeanForm form = (BeanForm) RequestUtils.createActionForm(config, null);
		BeanFormClass formClass = (BeanFormClass) form.getDynaClass();
		assertEquals(3, formClass.getFormPropertyNames().length);
		assertTrue(formClass.getBeanFormPropertyConfigByFormPropertyName("dept_id").isIdentity());
		assertTrue(formClass.getBeanFormPropertyConfigByFormPropertyName("age").isToForm());
		// age is to-form, so 9 is not written back and the bean keeps 41.
		form.set("age", "9");
		form.set("name", "Bo");
		// An empty value in dept_id, an identity by default, removes the dept from the bean.
		form.set("dept_id", "");
		Person p = person();
		form.populateToBean(p);
		assertEquals("Bo", p.getName());
		assertEquals(41, p.getAge());
		assertNull(p.getDept());
	}

	@Test
	public void aFormClassThatCannotBeLoadedIsRefused() throws Exception {
		BeanFormConfig config = new BeanFormConfig();
		config.setName("f");
		config.setType(Person.class.getName());
		config.setFormClassName("com.calvitro.struts.form.NoSuchForm");
		try {
			// The form class is only looked up here, and the message must contain its name past
			// the first character.
			config.getBeanFormClass();
			fail();
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().indexOf("NoSuchForm") > 0);
		}
	}

	@Test
	public void populateToFormConvertsToStrings() throws Exception {
		BeanForm form = createForm(null);
		// Bean values become strings through the converters: the date as yyyy/MM/dd, the enum by
		// its code, and a property under a null address as null rather than an empty string.
		form.populateToForm(person());
		assertEquals("3", form.get("id"));
		assertEquals("41", form.get("age"));
		assertEquals(Boolean.TRUE, form.get("active"));
		assertEquals("1980/03/04", form.get("birthday"));
		assertEquals("2", form.get("status"));
		assertEquals("5", form.get("dept_id"));
		assertEquals("Sales", form.get("dept_name"));
		assertNull(form.get("address_city"));
		assertEquals("Ann#3", form.get("label"));

		BeanForm other = createForm(null);
		// The listed bean properties are skipped, so name and dept_name keep the empty string left
		// by reset while age is still copied.
		other.populateToForm(person(), new String[] { "name", "dept.name" });
		assertEquals("", other.get("name"));
		assertEquals("", other.get("dept_name"));
		assertEquals("41", other.get("age"));
	}

	/**
	 * Sets every property but the to-form label, with values unlike those of person() so each
	 * write can be seen.
	 */
	private static void fill(BeanForm form) {
		form.set("id", "7");
		form.set("name", "Bob");
		form.set("age", "30");
		form.set("active", Boolean.FALSE);
		form.set("birthday", "2001/12/31");
		form.set("status", "1");
		form.set("dept_id", "9");
		form.set("dept_name", "Ops");
		form.set("address_city", "Rome");
	}

	@Test
	public void newBeanConvertsBackAndBuildsNestedBeans() throws Exception {
		BeanForm form = createForm(null);
		fill(form);
		// newBean creates a Person and converts each form value back to its bean type.
		Person p = (Person) form.newBean();
		assertEquals(new Integer(7), p.getId());
		assertEquals(30, p.getAge());
		assertFalse(p.isActive());
		assertEquals(new GregorianCalendar(2001, Calendar.DECEMBER, 31).getTime(), p.getBirthday());
		assertSame(Status.OPEN, p.getStatus());
		// loaded by DefaultBeanLoader through the identity, then filled
		assertEquals(new Integer(9), p.getDept().getId());
		assertEquals("Ops", p.getDept().getName());
		// no identity: created because it was missing
		assertEquals("Rome", p.getAddress().getCity());

		// A second pass into an existing bean: empty text makes a null date and removes the dept,
		// while the bean's own Address is filled rather than replaced.
		form.set("birthday", "");
		form.set("dept_id", "");
		Person q = person();
		Address kept = new Address();
		q.setAddress(kept);
		form.populateToBean(q);
		assertNull(q.getBirthday());
		assertNull(q.getDept());
		assertSame(kept, q.getAddress());
		assertEquals("Rome", kept.getCity());
	}

	@Test
	public void includeOnlyExceptsAndSubmittedNamesLimitWhatIsWritten() throws Exception {
		BeanForm form = createForm(null);
		fill(form);
		Person p = person();
		// Only included names are written and the excepts win over them, so age stays 41 and id
		// stays 3.
		form.populateToBean(p, new String[] { "name", "age", "dept.id" }, new String[] { "age" });
		assertEquals("Bob", p.getName());
		assertEquals(41, p.getAge());
		assertEquals(new Integer(3), p.getId());
		// another id: a new dept is loaded, and its name was not included
		assertEquals(new Integer(9), p.getDept().getId());
		assertNull(p.getDept().getName());

		// submit matches no form property.
		request.addParameter("name", "Bob");
		request.addParameter("birthday", "2001/12/31");
		request.addParameter("submit", "OK");
		// With a request, only properties submitted as parameters are written, minus the excepts:
		// name is copied, birthday is excepted, and the unsubmitted id and dept stay null.
		Person q = (Person) form.newBean(request, new String[] { "birthday" });
		assertEquals("Bob", q.getName());
		assertNull(q.getBirthday());
		assertNull(q.getId());
		assertNull(q.getDept());

		Person r = person();
		// Without excepts both submitted values are written, and age, not submitted, keeps 41.
		form.populateToBean(r, request);
		assertEquals(new GregorianCalendar(2001, Calendar.DECEMBER, 31).getTime(), r.getBirthday());
		assertEquals(41, r.getAge());
	}

	@Test
	public void aSetBeanLoaderIsUsedAndTheDefaultOneTakesOverWhenItCannotLoad() throws Exception {
		final Dept stored = new Dept();
		stored.setId(new Integer(9));
		stored.setName("Stored");
		BeanForm form = createForm(null);
		// This loader knows only Dept 9; any other id throws UnableToLoadException.
		form.setBeanLoader(new BeanLoader() {
			public Object load(Class beanClass, String beanKeyName, Serializable id) throws UnableToLoadException {
				assertEquals(Dept.class, beanClass);
				assertEquals("id", beanKeyName);
				if (stored.getId().equals(id))
					return stored;
				throw new UnableToLoadException("no dept " + id);
			}
		});
		fill(form);
		form.set("dept_name", "Renamed");
		Person p = (Person) form.newBean();
		// The stored Dept itself is attached and then filled, so dept_name renames it.
		assertSame(stored, p.getDept());
		assertEquals("Renamed", stored.getName());

		// The loader throws for 4, and a Dept with id 4 is supplied by the default loader instead.
		form.set("dept_id", "4");
		Person q = (Person) form.newBean();
		assertNotSame(stored, q.getDept());
		assertEquals(new Integer(4), q.getDept().getId());

		// the same id as the bean already holds: nothing is loaded
		Person r = person();
		Dept own = r.getDept();
		form.set("dept_id", "5");
		form.populateToBean(r);
		assertSame(own, r.getDept());
	}

	@Test
	public void converterLocatorsOfTheFormAndTheDefault() throws Exception {
		// Writes an int as # followed by the number and reads it back by dropping the first
		// character, so 41 becomes #41 and #12 becomes 12.
		final Converter hash = new Converter() {
			public String getAsString(Object value) {
				return "#" + value;
			}
			public Object getAsObject(Class type, String value) {
				return Integer.valueOf(value.substring(1));
			}
		};
		// Uses hash for int only and delegates every other type to the default locator; both other
		// lookups return null.
		ConverterLocator locator = new ConverterLocator() {
			public Converter getConverter(Class type) {
				return type.equals(int.class) ? hash : DefaultConvertLocator.getInstance().getConverter(type);
			}
			public Converter getConverter(String expression) {
				return null;
			}
			public Converter getConverter(Class clazz, String propertyName) {
				return null;
			}
		};
		BeanForm form = createForm(null);
		// A locator set on one form changes only that form: age goes through hash, id through the
		// default.
		form.setConverterLocator(locator);
		form.populateToForm(person());
		assertEquals("#41", form.get("age"));
		assertEquals("3", form.get("id"));

		// The default locator is static and used by forms created after this call, so finally puts
		// the standard one back for the other tests.
		BeanForm.setDefaultConverterLocator(locator);
		try {
			BeanForm other = createForm(null);
			fill(other);
			other.set("age", "#12");
			assertEquals(12, ((Person) other.newBean()).getAge());
		} finally {
			BeanForm.setDefaultConverterLocator(DefaultConvertLocator.getInstance());
		}
	}

	@Test
	public void beanQueryFormKeepsPagingStateInItsQueryForm() throws Exception {
		// The form class named in the config gives a BeanQueryForm, which holds paging properties
		// beside the bean ones.
		BeanQueryForm form = (BeanQueryForm) createForm("com.calvitro.struts.form.BeanQueryForm");
		assertTrue(form.isFirstInit());
		// 12 rows at 5 per page take 3 pages.
		form.set("pageSize", "5");
		form.set("count", "12");
		assertEquals("5", form.getPageSize());
		assertEquals(3, form.getPageCount());
		assertEquals("12", form.get("count"));

		request.addParameter("pageNo", "2");
		request.addParameter("descend", "true");
		request.addParameter("order", "name");
		request.addParameter("exportType", "CSV");
		request.addParameter("name", "Zed");
		// Request parameters fill paging and bean properties alike; descend arrives as a Boolean.
		RequestUtils.populate(form, request);
		assertEquals("2", form.get("pageNo"));
		assertEquals(Boolean.TRUE, form.get("descend"));
		assertTrue(form.isDescend());
		assertEquals("name", form.getOrder());
		assertEquals("CSV", form.getExportType());
		// 10 is pageNo 2 times pageSize 5.
		assertEquals(10, form.getPageNextSeq());
		assertEquals("Zed", form.get("name"));

		// init ends the first-init state and puts the page number back to 0.
		form.init();
		assertFalse(form.isFirstInit());
		assertEquals(0, form.getPageNoAsInt());
	}
}
