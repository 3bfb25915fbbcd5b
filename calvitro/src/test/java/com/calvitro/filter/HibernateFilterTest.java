/*
 * Checks HibernateFilter, the filter for the older net.sf.hibernate API, the same way. Each
 * doFilter call is one request with its own session and transaction, committed when the chain
 * returns and rolled back when it throws or flags rollback. The Work base adapts a chain to a run
 * method that receives the filter's current session, so each test body is plain session code. The
 * last test also shows that a nested pass through the filter reuses the outer request's session
 * rather than opening another.
 */
package com.calvitro.filter;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import net.sf.hibernate.Session;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class HibernateFilterTest {

	private final HibernateFilter filter = new HibernateFilter();

	/**
	 * Lets IOException through unchanged and wraps every other Exception in ServletException,
	 * since FilterChain.doFilter declares only those two; Errors are not caught here and pass
	 * through unwrapped.
	 */
	private abstract static class Work implements FilterChain {
		public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
			try {
				run(HibernateFilter.currentSession(), request);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
		abstract void run(Session session, ServletRequest request) throws Exception;
	}

	private int count() throws Exception {
		final int[] count = new int[1];
		filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new Work() {
			void run(Session session, ServletRequest request) throws Exception {
				// The older API's find returns a list of all matching rows, so its size is the row
				// count.
				count[0] = session.find("from Item").size();
			}
		});
		return count[0];
	}

	private void save(final String name, final boolean rollbackFlag, final Throwable failure) throws Exception {
		filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new Work() {
			void run(Session session, ServletRequest request) throws Exception {
				session.save(new Item(name));
				// Flushing before any failure makes the insert run, so a later unchanged count
				// shows a rollback rather than a skipped insert.
				session.flush();
				if (rollbackFlag)
					request.setAttribute(HibernateFilter.TRANSACTION_ROLLBACK_ATTRIB_KEY, Boolean.TRUE);
				// Unlike the Hibernate 3 test, failure may be any Exception; Work wraps a
				// non-IOException, so an IllegalStateException reaches the caller as
				// ServletException.
				if (failure instanceof Error)
					throw (Error) failure;
				if (failure != null)
					throw (Exception) failure;
			}
		});
	}

	@Test
	public void oneSessionPerRequestCommittedOrRolledBack() throws Exception {
		// Counting relative to before keeps the test independent of rows left by other tests.
		int before = count();
		save("kept", false, null);
		assertEquals(before + 1, count());
		try {
			save("lost", false, new IllegalStateException("failed"));
			fail();
		} catch (ServletException expected) {
		}
		// Work does not catch Errors, so this ServletException comes from the filter itself, and
		// the row is still rolled back.
		try {
			save("lost too", false, new NoClassDefFoundError("example/Missing"));
			fail();
		} catch (ServletException expected) {
		}
		// Only Boolean.TRUE is tried as the rollback flag here.
		save("flagged", true, null);
		assertEquals(before + 1, count());
	}

	@Test
	public void aFailedCommitFailsTheRequest() throws Exception {
		int before = count();
		try {
			filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new Work() {
				void run(Session session, ServletRequest request) throws Exception {
					// The first item fits; the second fails at commit, and that failure also
					// removes the first, so the count is unchanged.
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
	public void theSessionIsTheFiltersOwn() throws Exception {
		try {
			HibernateFilter.currentSession();
			fail();
		} catch (IllegalStateException expected) {
		}
		// Slot 0 holds the outer session, slot 1 the session the nested pass sees.
		final Session[] inner = new Session[2];
		filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new Work() {
			void run(Session session, ServletRequest request) throws Exception {
				inner[0] = session;
				// a nested pass through the filter shares the outer session
				filter.doFilter(request, new MockHttpServletResponse(), new Work() {
					void run(Session nested, ServletRequest request) {
						inner[1] = nested;
					}
				});
				try {
					// The chain may neither close the filter's session nor begin its own
					// transaction; both throw, and the session stays open.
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
		// assertSame shows the nested request did not open a second session.
		assertSame(inner[0], inner[1]);
	}
}
