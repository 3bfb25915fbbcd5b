/*
 * Keeps a ComboBox value mirrored into one DynaBean form property: both constructors seed the
 * value from the form, and every later setValue, including the resets inside setList and
 * setNameList, writes it back.
 */
package com.calvitro.struts.form;

import org.apache.commons.beanutils.DynaBean;

public class DynaBeanComboBox extends ComboBox {

	private DynaBean form;
	private String propertyName;

	public DynaBeanComboBox(
		String property,
		String labelProperty,
		DynaBean form,
		String propertyName) {
		super(property, labelProperty);
		this.form = form;
		this.propertyName = propertyName;
		setValue((String) form.get(propertyName));
	}
	public DynaBeanComboBox(
			DynaBean form,
			String propertyName) {
			super();
			this.form = form;
			this.propertyName = propertyName;
			setValue((String) form.get(propertyName));
		}

	public void setValue(String value) {
		super.setValue(value);
		form.set(propertyName, getValue());
	}

}
