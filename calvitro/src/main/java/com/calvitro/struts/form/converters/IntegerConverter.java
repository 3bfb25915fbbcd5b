/*
 * Turns Integer values into form text via toString and parses text back with Integer.valueOf; the
 * clz argument is unused.
 */
package com.calvitro.struts.form.converters;

import com.calvitro.struts.form.converter.Converter;

@SuppressWarnings("unchecked")
public class IntegerConverter implements Converter {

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
		// Values outside the int range, for example "2147483648", throw NumberFormatException, as
		// does any decimal point.
		return Integer.valueOf(value);
	}
	
}
