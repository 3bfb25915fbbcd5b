package com.calvitro.struts.form.converter;

/**
 * Interface that represents the conversion of a property from/to it's form representation to/from it's business object representation.
 */
public interface Converter 
{
	
	/**
	 * Invoked when the web tier is displaying the form, getting the value for an input field.
	 * @param pValue The value associated to the field.
	 * @return A string representation of the value, should be accepted by getAsObject(Class, String).
	 * @see Converter#getAsObject(Class, String)
	 */
	public String getAsString(Object pValue);
	
	/**
	 * Invoked when a form is submitted, filling up the business object.
	 * @param pClass The class to convert to.
	 * @param pValue The form's value.
	 * @return The converted value.
	 * @see Converter#getAsString(Object)
	 */
	public Object getAsObject(Class pClass, String pValue);
}
