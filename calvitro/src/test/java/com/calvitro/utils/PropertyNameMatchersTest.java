/*
 * Tests PropertyNameMatchers built from a comma-separated string, an array or a list. A * matches
 * within one dotted level only, empty entries add no pattern, getMaxLevel gives the deepest
 * pattern (3 for a.b*.c), a null string matches nothing, and a lone * matches any one-level name.
 */
package com.calvitro.utils;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class PropertyNameMatchersTest {

	@Test
	public void wildcardsMatchWithinTheirLevel() {
		PropertyNameMatchers matchers = new PropertyNameMatchers("name, dept.*, , a.b*.c");
		assertEquals(3, matchers.getMaxLevel());
		assertTrue(matchers.match("name"));
		assertFalse(matchers.match("names"));
		assertTrue(matchers.match("dept.id"));
		assertFalse(matchers.match("dept.boss.id"));
		assertFalse(matchers.match("deptXid"));
		assertTrue(matchers.match("a.bee.c"));
		assertFalse(matchers.match(2, "name"));

		assertFalse(new PropertyNameMatchers((String) null).match("name"));
		assertEquals(0, new PropertyNameMatchers(new String[0]).getMaxLevel());
		assertTrue(new PropertyNameMatchers(Arrays.asList(new String[] { "*" })).match("anything"));
	}
}
