/*
 * Drives Hibernate3Filter with mock requests whose FilterChain does the database work, then counts
 * Items in a fresh request to see what was kept. Each doFilter call is one request. The tests
 * assert that work saved and flushed inside it survives only when the chain returns normally and
 * no rollback attribute is set. The count and request helpers both go through the same filter
 * instance, so reading the count also goes through the filter's own open-and-commit path.
 */
package com.calvitro.filter;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.hibernate.Session;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Runs in its own Surefire execution, with the Hibernate 3 /hibernate.cfg.xml. */
public class Hibernate3FilterTest {

	private final Hibernate3Filter filter = new Hibernate3Filter();

	/** Saves an item in one request; fails it or flags it for rollback when asked. */
	private void request(final String name, final Object rollbackFlag, final Throwable failure) throws Exception {
		filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new FilterChain() {
			public void doFilter(ServletRequest request, ServletResponse response) throws IOException {
				// currentSession works only inside doFilter; the last test shows it throws
				// IllegalStateException outside a request.
				Session session = Hibernate3Filter.currentSession();
				session.save(new Item(name));
				// Flushing sends the insert before any failure is thrown, so a later unchanged
				// count can only come from a rollback, not from an insert that never ran.
				session.flush();
				// Any non-null value flags rollback: the test passes both Boolean.TRUE and an
				// arbitrary string, and both rows are lost.
				if (rollbackFlag != null)
					request.setAttribute(Hibernate3Filter.TRANSACTION_ROLLBACK_ATTRIB_KEY, rollbackFlag);
				// An Error is rethrown as is; any other non-null failure must be an IOException,
				// the only checked type this doFilter declares.
				if (failure instanceof Error)
					throw (Error) failure;
				if (failure != null)
					throw (IOException) failure;
			}
		});
	}

	private long count() throws Exception {
		// A one-slot array lets the anonymous chain pass its result out, since it may capture only
		// final locals.
		final long[] count = new long[1];
		filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new FilterChain() {
			public void doFilter(ServletRequest request, ServletResponse response) {
				count[0] = ((Number) Hibernate3Filter.currentSession().createQuery("select count(*) from Item")
						.uniqueResult()).longValue();
			}
		});
		return count[0];
	}

	@Test
	public void commitsOrRollsBackEachRequest() throws Exception {
		// Counting relative to before keeps the test independent of rows left by other tests in
		// the same database.
		long before = count();
		request("kept", null, null);
		assertEquals(before + 1, count());
		// Both an IOException and an Error from the chain reach the caller as ServletException,
		// and the flushed row is rolled back.
		try {
			request("lost", null, new IOException("failed"));
			fail();
		} catch (ServletException expected) {
		}
		try {
			request("lost too", null, new NoClassDefFoundError("example/Missing"));
			fail();
		} catch (ServletException expected) {
		}
		// These requests complete normally but carry the rollback flag, so the count stays at
		// before + 1.
		request("flagged", Boolean.TRUE, null);
		request("flagged too", "anything but FALSE", null);
		assertEquals(before + 1, count());
	}

	@Test
	public void aFailedCommitFailsTheRequest() throws Exception {
		long before = count();
		try {
			filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new FilterChain() {
				public void doFilter(ServletRequest request, ServletResponse response) {
					Session session = Hibernate3Filter.currentSession();
					// The first item fits, but the commit failure on the second also takes the
					// first out, so the count ends unchanged.
					session.save(new Item("flushed first"));
					// inserted at commit, where the name is too long for its column
					session.save(new Item("a name longer than its column"));
				}
			});
			fail();
		} catch (ServletException expected) {
		}
		assertEquals(before, count());
	}

	@Test
	public void theSessionCannotBeClosedOrBeginATransaction() throws Exception {
		// Outside a request there is no session to hand out.
		try {
			Hibernate3Filter.currentSession();
			fail();
		} catch (IllegalStateException expected) {
		}
		filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new FilterChain() {
			public void doFilter(ServletRequest request, ServletResponse response) {
				Session session = Hibernate3Filter.currentSession();
				// The session belongs to the filter, so the chain may neither close it nor start
				// its own transaction; both throw, and the session stays open.
				try {
					session.close();
					fail("close allowed");
				} catch (RuntimeException expected) {
				}
				try {
					session.beginTransaction();
					fail("beginTransaction allowed");
				} catch (RuntimeException expected) {
				}
				assertTrue(session.isOpen());
			}
		});
	}
}
