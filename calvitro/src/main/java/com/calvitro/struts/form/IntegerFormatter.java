/*
 * Parses with Integer.valueOf, so null, blank or non-numeric input turns into a
 * FormattingException carrying ERROR_KEY, the same key getErrorKey returns.
 */
package com.calvitro.struts.form;

public class IntegerFormatter extends Formatter {

	private static final String ERROR_KEY = "error.format.long";

	public IntegerFormatter(Class clazz) {
		super(clazz);
	}

	public String format(Object obj) {
		return (obj == null) ? "" : obj.toString();
	}

	public Object unformat(String str) {
		try {
		return  Integer.valueOf(str);
		
		} catch (NumberFormatException e) {

			throw new FormattingException(ERROR_KEY);
		}
	}

	public String getErrorKey() {
		return ERROR_KEY;
	}
}
