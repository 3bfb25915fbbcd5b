/*
 * Turns Short values into form text via toString and parses text back with Short.valueOf; the clz
 * argument is ignored.
 */
package com.calvitro.struts.form.converters;

import com.calvitro.struts.form.converter.Converter;

/**
 * ConvertUtils <=======> ShortConverter 
 */
@SuppressWarnings("unchecked")
public class ShortConverter implements Converter {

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
		// Only -32768..32767 parse; "40000" or "1.5" throws NumberFormatException.
		return Short.valueOf(value);
	}

}
