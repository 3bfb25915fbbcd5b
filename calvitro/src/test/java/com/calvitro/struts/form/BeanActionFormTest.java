/*
 * Builds a module config holding a BeanActionForm form-bean whose properties each carry a
 * formatting or mapping rule, creates the form through RequestUtils as the servlet would, and
 * checks what populate copies in each direction. Each test starts from setUp's frozen config and a
 * form made by createForm, then fills it from the Order built by order(). The same config also
 * holds a DynaActionForm for the combo-box test, where the box writes its selection back into the
 * form it wraps. Expected failures are checked by catching FormattingException or
 * RuntimeException.
 */
package com.calvitro.struts.form;

import static org.junit.Assert.*;

import com.calvitro.struts.form.BeanFormTest.Dept;
import com.calvitro.struts.form.BeanFormTest.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.apache.struts.util.RequestUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * BeanActionForm as ActionServlet creates it from a form-bean whose form-properties are
 * BeanFormPropertyConfigs set up by set-property.
 */
public class BeanActionFormTest {

	/**
	 * Target bean of orderForm: its customer and status are nested objects reached through the
	 * underscore form names, and label has a getter only.
	 */
	public static class Order {
		private String title;
		private Integer amount;
		private Long qty;
		private String note;
		private Date created;
		private Boolean paid;
		private Dept customer;
		private Status status;
		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public Integer getAmount() { return amount; }
		public void setAmount(Integer amount) { this.amount = amount; }
		public Long getQty() { return qty; }
		public void setQty(Long qty) { this.qty = qty; }
		public String getNote() { return note; }
		public void setNote(String note) { this.note = note; }
		public Date getCreated() { return created; }
		public void setCreated(Date created) { this.created = created; }
		public Boolean getPaid() { return paid; }
		public void setPaid(Boolean paid) { this.paid = paid; }
		public Dept getCustomer() { return customer; }
		public void setCustomer(Dept customer) { this.customer = customer; }
		public Status getStatus() { return status; }
		public void setStatus(Status status) { this.status = status; }
		public String getLabel() { return title + "/" + amount; }
	}

	private ModuleConfig moduleConfig;
	private ActionMapping mapping;
	private final MockHttpServletRequest request = new MockHttpServletRequest();

	/**
	 * Creates one form-property from a name and type; callers then add that property's rule before
	 * passing it to addFormPropertyConfig.
	 */
	private static BeanFormPropertyConfig property(String name, String type) {
		BeanFormPropertyConfig config = new BeanFormPropertyConfig();
		config.setName(name);
		config.setType(type);
		return config;
	}

	@Before
	public void setUp() {
		moduleConfig = new ModuleConfigImpl("");
		FormBeanConfig orderForm = new FormBeanConfig();
		orderForm.setName("orderForm");
		orderForm.setType(BeanActionForm.class.getName());
		BeanFormPropertyConfig title = property("title", "java.lang.String");
		// A null bean title shows as (none) on the form, as the second half of
		// populateToFormFormatsEachProperty expects.
		title.setNullStr("(none)");
		orderForm.addFormPropertyConfig(title);
		orderForm.addFormPropertyConfig(property("amount", "java.lang.String"));
		BeanFormPropertyConfig qty = property("qty", "java.lang.String");
		// An empty qty reaches the bean as this text, so it becomes Long 0 rather than null.
		qty.setEmptyVal("0");
		orderForm.addFormPropertyConfig(qty);
		BeanFormPropertyConfig note = property("note", "java.lang.String");
		// An empty note is not written at all, so the bean keeps the note it already had.
		note.setEmptyVal(BeanFormPropertyConfig.EMPTY_VALUE_TO_SKIP);
		orderForm.addFormPropertyConfig(note);
		BeanFormPropertyConfig created = property("created", "java.lang.String");
		// Form text for created has to include hours and minutes, as in 2021-06-01 08:30; a date
		// alone fails.
		created.setFormatter("com.calvitro.struts.form.TimeFormatter");
		orderForm.addFormPropertyConfig(created);
		orderForm.addFormPropertyConfig(property("paid", "java.lang.Boolean"));
		// customer_id stands for customer.id; marked as identity, an empty value leaves the bean
		// without a customer instead of a customer with a null id.
		BeanFormPropertyConfig customerId = property("customer_id", "java.lang.String");
		customerId.setIdentity(true);
		orderForm.addFormPropertyConfig(customerId);
		orderForm.addFormPropertyConfig(property("customer_name", "java.lang.String"));
		// The enum is read and written through its code, so CLOSED shows as 2, 1 turns back into
		// OPEN, and empty gives a null status.
		BeanFormPropertyConfig status = property("status_enumCode", "java.lang.String");
		status.setIdentity(true);
		orderForm.addFormPropertyConfig(status);
		BeanFormPropertyConfig label = property("summary", "java.lang.String");
		label.setBeanPropName("label");
		// Order has no setLabel, so summary is copied to the form only, and the test's value
		// ignored does not reach the bean.
		label.setDirection(BeanFormPropertyConfig.TO_FORM);
		orderForm.addFormPropertyConfig(label);
		moduleConfig.addFormBeanConfig(orderForm);

		FormBeanConfig dynaForm = new FormBeanConfig();
		dynaForm.setName("pickForm");
		dynaForm.setType(DynaActionForm.class.getName());
		// The initial value 9 makes the combo box start on the customer whose id is 9.
		dynaForm.addFormPropertyConfig(new FormPropertyConfig("customerId", "java.lang.String", "9"));
		moduleConfig.addFormBeanConfig(dynaForm);

		mapping = new ActionMapping();
		mapping.setPath("/editOrder");
		mapping.setName("orderForm");
		mapping.setScope("request");
		moduleConfig.addActionConfig(mapping);
		// Freezing mirrors the servlet's startup and must come after every add, since a frozen
		// Struts config refuses further changes.
		moduleConfig.freeze();
	}

	private BeanActionForm createForm() {
		// A null servlet is passed; the form comes out as the BeanActionForm type named by
		// orderForm, and reset is called as a request would before population.
		BeanActionForm form = (BeanActionForm) RequestUtils.createActionForm(request, mapping, moduleConfig, null);
		form.reset(mapping, request);
		return form;
	}

	private static Order order() {
		Order order = new Order();
		order.setTitle("Pens");
		order.setAmount(new Integer(12));
		order.setQty(new Long(3));
		order.setCreated(new GregorianCalendar(2020, Calendar.JANUARY, 31, 13, 5).getTime());
		order.setPaid(Boolean.TRUE);
		order.setCustomer(new Dept());
		order.getCustomer().setId(new Integer(7));
		order.getCustomer().setName("ACME");
		order.setStatus(Status.CLOSED);
		return order;
	}

	@Test
	public void populateToFormFormatsEachProperty() {
		BeanActionForm form = createForm();
		// One-argument populate copies bean to form; each value passes through its property's
		// formatter, so 12 becomes the string 12 while paid stays a Boolean.
		form.populate(order());
		assertEquals("Pens", form.get("title"));
		assertEquals("12", form.get("amount"));
		assertEquals("2020-01-31 13:05", form.get("created"));
		assertEquals(Boolean.TRUE, form.get("paid"));
		assertEquals("7", form.get("customer_id"));
		assertEquals("ACME", form.get("customer_name"));
		assertEquals("2", form.get("status_enumCode"));
		assertEquals("Pens/12", form.get("summary"));

		Order empty = new Order();
		// An all-null Order shows how each null is rendered: the nullStr for title, an empty
		// string for a property under a missing customer, and FALSE for the Boolean.
		form.populate(empty);
		assertEquals("(none)", form.get("title"));
		assertEquals("", form.get("customer_name"));
		assertEquals(Boolean.FALSE, form.get("paid"));
	}

	@Test
	public void populateToBeanParsesAndFollowsTheEmptyValueRules() {
		BeanActionForm form = createForm();
		form.populate(order());
		// The blank amount reaches the fresh bean as null rather than failing IntegerFormatter.
		form.set("amount", " ");
		form.set("qty", "");
		form.set("note", "");
		form.set("created", "2021-06-01 08:30");
		// A null Boolean on the form arrives on the bean as FALSE, not null.
		form.set("paid", null);
		form.set("customer_name", "Bolt");
		form.set("status_enumCode", "1");
		form.set("summary", "ignored");
		Order bean = new Order();
		bean.setNote("kept");
		// TO_BEAN reverses the copy: the fresh bean gets a customer built from customer_id 7 and
		// customer_name Bolt, while title still holds Pens from the earlier populate.
		form.populate(bean, BeanActionForm.TO_BEAN);
		assertEquals("Pens", bean.getTitle());
		assertNull(bean.getAmount());
		assertEquals(new Long(0), bean.getQty());
		assertEquals("kept", bean.getNote());
		assertEquals(new GregorianCalendar(2021, Calendar.JUNE, 1, 8, 30).getTime(), bean.getCreated());
		assertEquals(Boolean.FALSE, bean.getPaid());
		assertEquals(new Integer(7), bean.getCustomer().getId());
		assertEquals("Bolt", bean.getCustomer().getName());
		assertSame(Status.OPEN, bean.getStatus());

		// Emptying both identities on a second pass sets the customer and status that the first
		// pass filled back to null.
		form.set("customer_id", "");
		form.set("status_enumCode", "");
		form.populate(bean, BeanActionForm.TO_BEAN);
		assertNull(bean.getCustomer());
		assertNull(bean.getStatus());
	}

	@Test
	public void badTextNamesTheFormatterThatFailed() {
		BeanActionForm form = createForm();
		form.populate(order());
		// The exception carries the formatter that failed, and its message is that formatter's
		// error key.
		form.set("amount", "twelve");
		try {
			form.populate(new Order(), BeanActionForm.TO_BEAN);
			fail();
		} catch (FormattingException e) {
			assertTrue(e.getFormatter() instanceof IntegerFormatter);
			assertEquals(e.getFormatter().getErrorKey(), e.getMessage());
		}
		// amount is made valid again so the next failure can only come from created, whose text
		// lacks the time.
		form.set("amount", "12");
		form.set("created", "2021-06-01");
		try {
			form.populate(new Order(), BeanActionForm.TO_BEAN);
			fail();
		} catch (FormattingException e) {
			assertTrue(e.getFormatter() instanceof TimeFormatter);
		}
		try {
			// A direction that is neither constant is refused with a runtime exception.
			form.populate(new Order(), "sideways");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void comboBoxesKeepTheirValueInTheListAndInTheForm() throws Exception {
		Dept a = new Dept();
		a.setId(new Integer(7));
		a.setName("ACME");
		Dept b = new Dept();
		b.setId(new Integer(9));
		b.setName("Bolt");
		List customers = Arrays.asList(new Dept[] { a, b });

		DynaActionForm pickForm = (DynaActionForm) RequestUtils.createActionForm(moduleConfig.findFormBeanConfig("pickForm"), null);
		// The box lists items by their id, shows their name and keeps the selected id in
		// pickForm's customerId.
		DynaBeanComboBox box = new DynaBeanComboBox("id", "name", pickForm, "customerId");
		box.setList(customers);
		// customerId already holds 9, so setList selects b.
		assertSame(b, box.getSelectedItem());
		// No item has id 3, so the next setList falls back to the first item and writes its id 7
		// into the form.
		box.setValue("3");
		box.setList(customers);
		assertSame(a, box.getSelectedItem());
		assertEquals("7", pickForm.get("customerId"));
		// Clearing the list also clears the form value to null.
		box.setEmptyList();
		assertNull(pickForm.get("customerId"));
		assertTrue(box.isEmpty());

		BeanActionForm form = createForm();
		form.populate(order());
		BeanActionFormComboBox names = new BeanActionFormComboBox(form, "title");
		// A list of plain strings: the form's title Pens is in it, so it stays selected.
		names.setNameList(Arrays.asList(new String[] { "Ink", "Pens" }));
		assertEquals("Pens", names.getValue());
		// Pens is gone, so the first entry Ink is written into the form's title.
		names.setNameList(Arrays.asList(new String[] { "Ink" }));
		assertEquals("Ink", form.get("title"));
		// Each box accepts only its own kind of list: the name box refuses a bean list and the
		// bean box refuses a name list.
		try {
			names.setList(new ArrayList());
			fail();
		} catch (RuntimeException expected) {
		}
		try {
			box.setNameList(new ArrayList());
			fail();
		} catch (RuntimeException expected) {
		}
	}
}
