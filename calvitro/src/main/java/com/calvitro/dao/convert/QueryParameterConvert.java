/*
 * Declares one hook that maps a query parameter to another object.
 */
package com.calvitro.dao.convert;

public interface QueryParameterConvert {
	public Object convert(Object parameter);
}
