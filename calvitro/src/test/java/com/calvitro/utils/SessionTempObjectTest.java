/*
 * Tests that SessionTempObject keeps files in the request's session under increasing indexes.
 * Ending the session deletes the file it created from a stream, but not a file that was added with
 * put.
 */
package com.calvitro.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class SessionTempObjectTest {

	@Test
	public void theSessionsFilesAreDeletedWhenItEnds() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The stream's three bytes are copied into a new temporary file, which is later looked up
		// by the returned index.
		int index = SessionTempObject.createAndCopyNewTempFile(request, new ByteArrayInputStream("abc".getBytes()));
		File file = SessionTempObject.getTempFile(index, request);
		FileInputStream in = new FileInputStream(file);
		assertEquals('a', in.read());
		in.close();
		assertEquals(3, file.length());

		File other = File.createTempFile("other", ".tmp");
		// The session end leaves this file in place, so deleteOnExit removes it when the JVM
		// exits.
		other.deleteOnExit();
		int otherIndex = SessionTempObject.put(request, other);
		// put takes the next index. An index that was never assigned gives null.
		assertEquals(index + 1, otherIndex);
		assertSame(other, SessionTempObject.get(otherIndex, request));
		assertNull(SessionTempObject.get(otherIndex + 1, request));

		// Calls the listener directly, as the container would when the session ends.
		new SessionTempObject().sessionDestroyed(new HttpSessionEvent(request.getSession()));
		assertFalse(file.exists());
		assertTrue(other.exists());
	}
}
