/*
 * Text comes from each value's toString; getAsObject hands the raw string, untrimmed and unparsed,
 * with the target class to PersistentEnum.fromEnumCode.
 */
package com.calvitro.struts.form.converters;

import com.calvitro.hibernate.PersistentEnum;
import com.calvitro.struts.form.converter.Converter;

@SuppressWarnings("unchecked")
public class PersistentStringEnumConverter implements Converter {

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
		// Unlike the Integer-code converter, this method does no parsing of its own before the
		// lookup.
		return PersistentEnum.fromEnumCode(clz, value);
	}

}
