/*
 * Checks how Formatter.getFormatter picks a formatter by type and how each one turns text into
 * values and back, including the inputs it must reject with a FormattingException.
 */
package com.calvitro.struts.form;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class FormatterTest {

	/**
	 * Returns the exception so callers can check its message; the final return only satisfies the
	 * compiler, since fail throws.
	 */
	private static FormattingException unformatFails(Formatter formatter, String text) {
		try {
			formatter.unformat(text);
		} catch (FormattingException e) {
			return e;
		}
		fail("no FormattingException for '" + text + "'");
		return null;
	}

	@Test
	public void dateFormatterReadsItsPatternStrictlyIntoTheType() {
		Formatter formatter = Formatter.getFormatter(java.sql.Date.class);
		assertTrue(formatter instanceof DateFormatter);
		// The value comes back as a java.sql.Date and formats again to the same text.
		Object value = formatter.unformat("2024-02-29");
		assertEquals(java.sql.Date.class, value.getClass());
		assertEquals("2024-02-29", formatter.format(value));
		assertEquals("", formatter.format(null));

		// 2023 is not a leap year, so the date is refused rather than rolled over to March, with
		// the error key as message.
		FormattingException e = unformatFails(formatter, "2023-02-29");
		assertEquals(formatter.getErrorKey(), e.getMessage());
		// Trailing characters after a valid date are refused.
		unformatFails(formatter, "2024-02-28x");
		unformatFails(Formatter.getFormatter(Date.class), "29/02/2024");
	}

	@Test
	public void timeFormatterKeepsMinutes() throws Exception {
		TimeFormatter formatter = new TimeFormatter();
		Calendar c = Calendar.getInstance();
		c.setTime((Date) formatter.unformat("2000-01-31 13:05"));
		assertEquals(13, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, c.get(Calendar.MINUTE));
		assertEquals("2000-01-31 13:05", formatter.format(new Timestamp(c.getTimeInMillis())));
		unformatFails(formatter, "2000-01-31");
	}

	@Test
	public void integerAndLongFormatters() {
		Formatter integer = Formatter.getFormatter(int.class);
		assertTrue(integer instanceof IntegerFormatter);
		assertEquals(new Integer(42), integer.unformat("42"));
		assertEquals("error.format.long", unformatFails(integer, "4x").getMessage());

		Formatter lng = Formatter.getFormatter(Long.class);
		assertTrue(lng instanceof LongFormatter);
		assertEquals(new Long(9000000000L), lng.unformat("9000000000"));
		// Empty text is an error for LongFormatter, not a null value.
		assertEquals(lng.getErrorKey(), unformatFails(lng, "").getMessage());

		Formatter other = Formatter.getFormatter(Double.class);
		// Double has no formatter subclass and gets the base Formatter, which still parses 1.5.
		assertEquals(Formatter.class, other.getClass());
		assertEquals(new Double(1.5), other.unformat("1.5"));
	}
}
