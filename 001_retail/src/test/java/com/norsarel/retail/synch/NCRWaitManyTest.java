/*
 * Checks that a waiter blocked in waitOnList on an owned mutex reports TIMEOUT when the mutex is
 * freed and claimed again before the waiter can resume.
 */
package com.norsarel.retail.synch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NCRWaitManyTest {

	@Test
	public void aMutexTakenBeforeTheWaiterWakesIsNotReported() throws Exception {
		final NCRMutex mutex = new NCRMutex(true);
		final NCRWaitMany waitMany = new NCRWaitMany(new ANCRSynch[] { mutex });
		// A one-element array lets the anonymous thread hand its result back to the test.
		final int[] result = { 0 };
		Thread waiter = new Thread() {
			public void run() {
				result[0] = waitMany.waitOnList(500);
			}
		};
		waiter.start();
		// Polls until the waiter sits in its 500 ms wait, so the release lands during that wait.
		while (waiter.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(5);
		// released and claimed again while the waiter cannot yet take its monitor back
		synchronized (waitMany) {
			mutex.release();
			mutex.claim(0);
		}
		waiter.join();
		assertEquals(NCRWaitMany.TIMEOUT, result[0]);
	}
}
