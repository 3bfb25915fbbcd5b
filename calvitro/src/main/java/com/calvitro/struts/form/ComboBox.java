package com.calvitro.struts.form;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 
 * use setList(List list) to submit user's selected, so the value is always
 * one of the values in the list
 */
public class ComboBox {

	private String property = null;

	private String labelProperty = null;

	// for none bean list support,use label as name,do not set property and
	// labelProperty
	private List nameList = null;

	private List labelNameList = null;

	private List list = null;

	private String value = null;

	private Object selectedItem = null;
   public boolean isNull(){
	   if (getValue()==null) return true;
	   
	   return false;
   }
	public boolean isEmpty(){
		 // Also true for a value of only spaces, where isNull would return false.
		 if (getValue()==null||getValue().trim().equals("")) return true;
		   
		   return false;
	}
	/**
	 * property and labelProperty must not be blank that use anothor consuctor
	 * 
	 * @param property
	 * @param labelProperty
	 */
	public ComboBox(
		String property,
		String labelProperty) {
		this.property = property;
		this.labelProperty = labelProperty;
	}

	public ComboBox() {
	}

	/**
	 * Called by setList, so a ComboBox built with the no-argument constructor cannot take a bean
	 * list and fails with a RuntimeException.
	 */
	private void checkList() {
		if (property == null || labelProperty == null)
			throw new RuntimeException(
				"must set property and labelProperty berfore set list");
	}

	public List getList() {
		return list;
	}

	public void setEmptyList()
		throws
			IllegalAccessException,
			InvocationTargetException,
			NoSuchMethodException {
		setList(new ArrayList());

	}

	/**
	 * Keeps value in the list: if no item's property string equals value, the first item becomes
	 * selected and its id becomes value; an empty list sets value to null.
	 */
	public void setList(List list)
		throws
			IllegalAccessException,
			InvocationTargetException,
			NoSuchMethodException {

		checkList();
		this.list = list;
		Iterator itor = this.list.iterator();
		boolean isContain = false;
		// Cleared first so a selection from an earlier list never survives a new one.
		selectedItem = null;
		while (itor.hasNext()) {
			Object obj = itor.next();
			// Each item must have a non-null property, or toString throws a NullPointerException.
			String id =
				PropertyUtils.getProperty(obj, getProperty()).toString();
			if (id.equals(getValue())) {
				selectedItem = obj;
				isContain = true;
				break;
			}
		}
		if (!isContain) {
			if (list.isEmpty()) {
				setValue(null);

			} else {
				selectedItem = list.get(0);
				setValue(
					PropertyUtils
						.getProperty(selectedItem, getProperty())
						.toString());
			}
		}

	}

	public List getLabelNameList() {
		return labelNameList;
	}
	public void setLabelNameList(List labelNameList) {
		this.labelNameList = labelNameList;
	}

	public String getLabelProperty() {
		return labelProperty;
	}

	public List getNameList() {
		return nameList;
	}

	/**
	 * check if Name(value) is within List,if not set the first entry of the
	 * list to Name(value), or null if the list is empty.
	 * 
	 * @param nameList
	 */
	public void setNameList(List nameList) {
		// Opposite rule to setList: the name list only works when neither property nor
		// labelProperty was set.
		checkNameList();
		this.nameList = nameList;
		if (!nameList.contains(getValue())) {
			if (nameList.isEmpty()) {
				setValue(null);

			} else {
				// Items must be Strings; any other item type fails this cast with a
				// ClassCastException.
				setValue((String) nameList.get(0));
			}
		}
	}

	private void checkNameList() {
		if (property != null || labelProperty != null)
			throw new RuntimeException(
				"must not set property and labelProperty berfore set list");
	}

	public String getProperty() {
		return property;
	}

	/**
	 * name value
	 */
	public String getValue() {
		return value;
	}
    /**
     * 
     * @param value id
     */
	public void setValue(String value) {
		this.value = value;

	}

	public void setEmptyNameList() {
		setNameList(new ArrayList());

	}

	public Object getSelectedItem() {
		return selectedItem;
	}

}
