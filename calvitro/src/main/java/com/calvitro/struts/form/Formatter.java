/*
 * Converts between typed values and their string form. getFormatter picks a subclass by target
 * type, and the base class turns null into an empty string, uses toString, and parses through
 * ConvertUtils.
 */
package com.calvitro.struts.form;

import org.apache.commons.beanutils.ConvertUtils;

public class Formatter {
	protected Class clazz;
	private static final String ERROR_KEY = "error.format";

	public Formatter(Class clazz) {
		this.clazz = clazz;
	}

	/**
	 * Tests run in this order: any Date subtype gives DateFormatter, Integer or int gives
	 * IntegerFormatter, and Long or long gives LongFormatter. For example, java.sql.Timestamp
	 * matches the first test, while short.class falls through to the base Formatter.
	 */
	public static Formatter getFormatter(Class clazz) {
		Class c = dateClass;
		if (c == null) try {
			c = Class.forName("java.util.Date");
			dateClass = c;
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		if (c.isAssignableFrom(clazz)) return new DateFormatter(clazz);
		c = integerClass;
		if (c == null) try {
			c = Class.forName("java.lang.Integer");
			integerClass = c;
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		if (clazz.equals(c) || clazz.equals(Integer.TYPE))
			return new IntegerFormatter(clazz);
		c = longClass;
		if (c == null) try {
			c = Class.forName("java.lang.Long");
			longClass = c;
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		if (clazz.equals(c) || clazz.equals(Long.TYPE))
			return new LongFormatter(clazz);

		return new Formatter(clazz);
	}

	public String format(Object obj) {
		return (obj == null) ? "" : obj.toString();
	}

	public Object unformat(String str) {
		return ConvertUtils.convert(str, clazz);
	}

	public String getErrorKey() {
		return ERROR_KEY;
	}
	static Class dateClass;
	static Class integerClass;
	static Class longClass;

}
