/*
 * Turns Float values into form text via toString and parses text back with Float.valueOf, ignoring
 * clz.
 */
package com.calvitro.struts.form.converters;

import com.calvitro.struts.form.converter.Converter;

public class FloatConverter implements Converter {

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
		// Out-of-range text such as "1e40" yields Infinity instead of throwing; malformed text
		// throws NumberFormatException.
		return Float.valueOf(value);
	}

}
