package com.calvitro.utils;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Shows that ResourceCountLock(2) lets two getLock calls through and blocks a third thread until
 * releaseLock. The timeout makes a stuck wait fail rather than hang the build.
 */
public class ResourceCountLockTest {

	@Test(timeout = 10000)
	public void aThirdHolderWaitsForARelease() throws Exception {
		final ResourceCountLock lock = new ResourceCountLock(2);
		lock.getLock();
		lock.getLock();
		final boolean[] got = new boolean[1];
		Thread third = new Thread() {
			public void run() {
				lock.getLock();
				got[0] = true;
			}
		};
		third.start();
		// If the thread is still alive after 300 ms, it is blocked in getLock. The one-element
		// array lets the thread report back.
		third.join(300);
		assertTrue(third.isAlive());
		assertFalse(got[0]);
		lock.releaseLock();
		third.join(5000);
		assertTrue(got[0]);
	}
}
