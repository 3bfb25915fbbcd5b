/*
 * Text comes from each value's toString; getAsObject parses the text to an Integer and passes it,
 * with the target class, to PersistentEnum.fromEnumCode.
 */
package com.calvitro.struts.form.converters;

import com.calvitro.hibernate.PersistentEnum;
import com.calvitro.struts.form.converter.Converter;

@SuppressWarnings("unchecked")
public class PersistentIntegerEnumConverter implements Converter {

	public String getAsString(Object obj) {
		if (obj == null) {
			return null;
		}
		
		return obj.toString();
	}

	public Object getAsObject(Class clz, String value) {
		// Non-numeric text throws NumberFormatException before the lookup runs.
		return PersistentEnum.fromEnumCode(clz, Integer.valueOf(value));
	}

}
