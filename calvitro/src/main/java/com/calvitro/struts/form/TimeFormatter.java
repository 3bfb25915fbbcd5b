/*
 * Builds a DateFormatter for java.util.Date with the pattern yyyy-MM-dd HH:mm. loadDateClass is
 * static, so it can run inside the super call, and it caches the class.
 */
package com.calvitro.struts.form;

public class TimeFormatter extends DateFormatter {



	public TimeFormatter() throws ClassNotFoundException {
		super(loadDateClass(), "yyyy-MM-dd HH:mm");
	}

	private static Class loadDateClass() {
		Class c = dateClass;
		if (c == null) try {
			c = Class.forName("java.util.Date");
			dateClass = c;
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return c;
	}

	static Class dateClass;

}
