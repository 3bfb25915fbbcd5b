/*
 * Checks the converters DefaultConvertLocator hands out per type: persistent enums by their codes,
 * numbers, strings, dates as yyyy/MM/dd, and the java.sql date types, each built as its own class.
 */
package com.calvitro.struts.form.converterLocators;

import static org.junit.Assert.*;

import com.calvitro.hibernate.PersistentStringEnum;
import com.calvitro.struts.form.BeanFormTest.Status;
import com.calvitro.struts.form.converter.Converter;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DefaultConvertLocatorTest {

	/**
	 * A string-coded enum with the single code A, beside BeanFormTest's integer-coded Status.
	 */
	public static class Kind extends PersistentStringEnum {
		public static final Kind A = new Kind("A");
		private Kind(String code) {
			super(code);
		}
	}

	private final DefaultConvertLocator locator = DefaultConvertLocator.getInstance();

	@Test
	public void persistentEnumsRoundTripThroughTheirCodes() {
		Converter integerEnum = locator.getConverter(Status.class);
		assertSame(Status.CLOSED, integerEnum.getAsObject(Status.class, "2"));
		assertEquals("2", integerEnum.getAsString(Status.CLOSED));
		// An unknown code gives null rather than an exception.
		assertNull(integerEnum.getAsObject(Status.class, "3"));

		Converter stringEnum = locator.getConverter(Kind.class);
		assertSame(Kind.A, stringEnum.getAsObject(Kind.class, "A"));
		assertEquals("A", stringEnum.getAsString(Kind.A));
		// Codes match case-sensitively, so a finds nothing.
		assertNull(stringEnum.getAsObject(Kind.class, "a"));
	}

	@Test
	public void convertersByType() {
		assertEquals(new Integer(7), locator.getConverter(int.class).getAsObject(int.class, "7"));
		assertEquals(new Long(7), locator.getConverter(Long.class).getAsObject(Long.class, "7"));
		assertEquals("x", locator.getConverter(String.class).getAsObject(String.class, "x"));
		assertNull(locator.getConverter(String.class).getAsString(null));
		Converter dates = locator.getConverter(Date.class);
		Calendar c = Calendar.getInstance();
		// 29 February 2024 exists, so the day survives the round trip.
		c.setTime((Date) dates.getAsObject(Date.class, "2024/02/29"));
		assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
		assertEquals("2024/02/29", dates.getAsString(c.getTime()));
		try {
			// 2023 has no 29 February, and the converter throws instead of rolling over.
			dates.getAsObject(Date.class, "2023/02/29");
			fail();
		} catch (RuntimeException expected) {
		}
		// A type with no converter yields null, not an exception.
		assertNull(locator.getConverter(Object.class));
	}

	@Test
	public void sqlDateTypesGetAnInstanceOfTheirOwnClass() {
		Object launched = locator.getConverter(java.sql.Date.class).getAsObject(java.sql.Date.class, "2001/07/14");
		assertEquals(java.sql.Date.class, launched.getClass());
		assertEquals("2001-07-14", launched.toString());
		// A Timestamp read from date-only text falls at midnight.
		assertEquals(java.sql.Timestamp.valueOf("2001-07-14 00:00:00"),
				locator.getConverter(java.sql.Timestamp.class).getAsObject(java.sql.Timestamp.class, "2001/07/14"));
	}
}
