package com.calvitro.struts.form;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates in a pattern and reads text strictly in that pattern into an instance of clazz
 * (java.util.Date, java.sql.Date, Time or Timestamp).
 */
public class DateFormatter extends Formatter {

	/**
	 * Message key for every FormattingException thrown here, and the value getErrorKey returns.
	 */
	private static final String ERROR_KEY = "error.format.date";

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	private String pattern;

	public DateFormatter(Class clazz) {
		// With the default pattern, text must look like 2020-03-01.
		this(clazz, DEFAULT_PATTERN);
	}

	public DateFormatter(Class clazz, String pattern) {
		super(clazz);
		this.pattern = pattern;
	}

	public String format(Object obj) {
		// Null formats to the empty string. A new SimpleDateFormat is built per call because
		// instances are not thread-safe.
		return (obj == null) ? "" : new SimpleDateFormat(pattern).format(obj);
	}

	public Object unformat(String str) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient, so a field out of range, such as month 13, fails instead of rolling over.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = (str == null) ? null : format.parse(str, pos);
		// Trailing text is refused as well as text that does not parse.
		if (date == null || pos.getIndex() != str.length())
			throw new FormattingException(ERROR_KEY);
		// A java.util.Date target gets the parsed value itself.
		if (clazz.isInstance(date))
			return date;
		try {
			// The java.sql Date, Time and Timestamp classes each take epoch millis. A class
			// without a long constructor fails here and is rethrown under ERROR_KEY.
			return clazz.getConstructor(new Class[] { Long.TYPE }).newInstance(new Object[] { new Long(date.getTime()) });
		} catch (Exception e) {
			throw new FormattingException(ERROR_KEY, e);
		}
	}

	public String getErrorKey() {
		return ERROR_KEY;
	}
}
