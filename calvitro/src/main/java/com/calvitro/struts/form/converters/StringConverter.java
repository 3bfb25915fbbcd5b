/*
 * Passes form text through unchanged. getAsObject returns the same String, and getAsString returns
 * any non-null value's toString, with null kept as null.
 */
package com.calvitro.struts.form.converters;

import com.calvitro.struts.form.converter.Converter;

/**
 * ConvertUtils <=======> StringConverter 
 */
@SuppressWarnings("unchecked")
public class StringConverter implements Converter {

	/* (non-Javadoc)
	 * @see com.calvitro.struts.form.converter.Converter#getAsString(java.lang.Object)
	 */
	public String getAsString(Object obj) {
		if (obj == null) {
			return null;
		}
		
		return obj.toString();
	}

	/* (non-Javadoc)
	 * @see com.calvitro.struts.form.converter.Converter#getAsObject(java.lang.Class, java.lang.String)
	 */
	public Object getAsObject(Class clz, String value) {
		// Nothing is trimmed, so " a " and an empty string are returned exactly as given.
		return value;
	}

}
