/*
 * Pins down by example how ActionUtils parses numbers, encodes HTML and measures display width, so
 * a change in any edge case shows up here.
 */
package com.calvitro.struts.action;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

public class ActionUtilsTest {

	@Test
	public void parsesNumbersOrGivesNull() {
		assertEquals(new Integer(-12), ActionUtils.parseInt("-12"));
		// A decimal or null gives null rather than an exception.
		assertNull(ActionUtils.parseInt("1.5"));
		assertNull(ActionUtils.parseInt(null));
		assertEquals(new BigDecimal("1.50"), ActionUtils.parseBigDecimal("1.50"));
		// A comma decimal separator is not accepted.
		assertNull(ActionUtils.parseBigDecimal("1,5"));
		assertNull(ActionUtils.parseBigDecimal(null));
		assertTrue(ActionUtils.isEmptyString(" \t"));
		assertFalse(ActionUtils.isEmptyString(" x"));
	}

	@Test
	public void encodesHtml() {
		// A space becomes &nbsp; and a hyphen becomes &mdash;, besides the usual escapes.
		assertEquals("a&nbsp;&lt;b&gt;&amp;&mdash;", ActionUtils.encodeString("a <b>&-"));
		// Three newlines give only two <br>: the final empty line is dropped.
		assertEquals("a&nbsp;b<br>c<br>", ActionUtils.encodeMultiLineString("a b\nc\n\n"));
		assertEquals("", ActionUtils.encodeMultiLineString(""));
	}

	@Test
	public void cutsToADisplayWidthWhereWideCharactersCountTwice() {
		assertEquals("abc", ActionUtils.getSubContent("abc", 4));
		// A limit of 4 lets eight narrow characters through, since a wide character counts as two
		// narrow ones; three wide characters fill a limit of 3.
		assertEquals("abcdefgh", ActionUtils.getSubContent("abcdefghij", 4));
		assertEquals("\u4e00\u4e01\u4e02", ActionUtils.getSubContent("\u4e00\u4e01\u4e02\u4e03\u4e04", 3));
		// a newline uses the rest of its row of five
		assertEquals("ab\ncdefgh", ActionUtils.getSubContent("ab\ncdefghijk", 8, 5, 2));
		assertEquals("short", ActionUtils.getSubContent("short", 8, 5, 2));
	}

	@Test
	public void countsDisplayLines() {
		// Ten narrow characters fill exactly one row of width 5 and an eleventh starts a second; a
		// newline right after a full row still adds a row, giving three.
		assertEquals(0, ActionUtils.getContentLineCount("", 5));
		assertEquals(1, ActionUtils.getContentLineCount("0123456789", 5));
		assertEquals(2, ActionUtils.getContentLineCount("0123456789a", 5));
		assertEquals(2, ActionUtils.getContentLineCount("ab\ncd", 5));
		assertEquals(3, ActionUtils.getContentLineCount("0123456789\n\u4e00", 5));
	}
}
