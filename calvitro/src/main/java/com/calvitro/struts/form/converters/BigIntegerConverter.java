/*
 * Turns BigInteger values into form text via toString and parses decimal text back with the
 * BigInteger string constructor; the clz argument is unused.
 */
package com.calvitro.struts.form.converters;

import com.calvitro.struts.form.converter.Converter;

import java.math.BigInteger;

@SuppressWarnings("unchecked")
public class BigIntegerConverter implements Converter {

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
		// Only digits with an optional sign parse, so "1.0" or "1e3" throws NumberFormatException.
		return new BigInteger(value);
	}

}
