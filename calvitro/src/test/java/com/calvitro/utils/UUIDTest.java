/*
 * Generates 2000 ids and asserts that each is 32 lowercase hex characters and that none repeats.
 */
package com.calvitro.utils;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class UUIDTest {

	@Test
	public void idsAreUniqueHexStringsOfOneLength() {
		Set ids = new HashSet();
		for (int i = 0; i < 2000; i++) {
			String id = UUID.getUUID();
			assertTrue(id, id.matches("[0-9a-f]{32}"));
			assertTrue(ids.add(id));
		}
	}
}
