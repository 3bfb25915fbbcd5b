/*
 * Turns BigDecimal values into form text via toString and parses text back with the BigDecimal
 * string constructor, so toString output such as "1E+3" round-trips to the same value.
 */
package com.calvitro.struts.form.converters;

import com.calvitro.struts.form.converter.Converter;

import java.math.BigDecimal;

@SuppressWarnings("unchecked")
public class BigDecimalConverter implements Converter {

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
		// Malformed text throws NumberFormatException; the clz argument is ignored.
		return new BigDecimal(value);
	}

}
