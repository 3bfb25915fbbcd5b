/*
 * Parses with Long.valueOf, so null, blank or out-of-range input such as 9223372036854775808
 * raises a FormattingException carrying ERROR_KEY.
 */
package com.calvitro.struts.form;

public class LongFormatter extends Formatter {

	private static final String ERROR_KEY = "error.format.long";

	public LongFormatter(Class clazz) {
		super(clazz);
	}

	public String format(Object obj) {
		return (obj == null) ? "" : obj.toString();
	}

	public Object unformat(String str) {
		try {
		return  Long.valueOf(str);
		
		} catch (NumberFormatException e) {

			throw new FormattingException(ERROR_KEY);
		}
	}

	public String getErrorKey() {
		return ERROR_KEY;
	}
}
