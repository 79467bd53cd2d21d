/*
 * Checks that the queued and thread-pool request managers keep completing requests after one is
 * aborted, after postProcessRequest throws, and after processRequest throws a
 * NullPointerException. Every check waits at most two seconds on a request's complete event, so a
 * stalled manager fails the test instead of hanging it.
 */
package com.norsarel.retail.req;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import org.junit.Test;

public class NCRRequestManagersTest {

	// A request that is its own processor: waits for the gate if any, then throws as asked.
	private static class Request extends ANCRRequestObject implements INCRRequestProcessor {
		private final CountDownLatch gate;
		private final RuntimeException processFault;
		private final RuntimeException postFault;

		Request(CountDownLatch gate, RuntimeException processFault, RuntimeException postFault) {
			super(0, null);
			this.gate = gate;
			this.processFault = processFault;
			this.postFault = postFault;
		}

		Request() {
			this(null, null, null);
		}

		public void preProcessRequest(ANCRRequestObject req) {
		}

		/**
		 * The gate keeps the worker inside this call, so the requests added afterwards stay queued
		 * until the test counts it down.
		 */
		public void processRequest(ANCRRequestObject req) {
			try {
				if (gate != null)
					gate.await();
			} catch (InterruptedException e) {
			}
			if (processFault != null)
				throw processFault;
		}

		public void postProcessRequest(ANCRRequestObject req) {
			if (postFault != null)
				throw postFault;
		}

		/**
		 * Returns false after 2000 ms without completion.
		 */
		boolean completes() {
			return getRequestCompleteEvent().waitEvent(2000);
		}
	}

	@Test
	public void aQueuedRequestAbortedLeavesTheOthersToRun() throws Exception {
		NCRQueuedRequestManager manager = new NCRQueuedRequestManager();
		manager.initialize();
		CountDownLatch gate = new CountDownLatch(1);
		Request running = new Request(gate, null, null);
		manager.addRequest(running);
		// Gives the worker time to take the gated request, so that the aborted one is still
		// waiting in the queue when abortRequest runs.
		Thread.sleep(200);
		Request aborted = new Request();
		Request queued = new Request();
		manager.addRequest(aborted);
		manager.addRequest(queued);
		manager.abortRequest(aborted);
		gate.countDown();
		assertTrue(queued.completes());
	}

	@Test
	public void thePoolCompletesAbortedAndFailingRequests() throws Exception {
		NCRThreadPoolRequestManager pool = new NCRThreadPoolRequestManager(true, 1);
		Request first = new Request();
		Request second = new Request();
		pool.addRequest(first);
		pool.addRequest(second);
		// Both requests are aborted before processing resumes, yet the second must still signal
		// completion.
		pool.abortRequests();
		pool.resumeProcessing();
		assertTrue(second.completes());

		Request postFails = new Request(null, null, new IllegalStateException("post"));
		pool.addRequest(postFails);
		assertTrue(postFails.completes());

		// The worker that dies on a null pointer is not handed the next request
		Request dies = new Request(null, new NullPointerException("process"), null);
		pool.addRequest(dies);
		// The outcome is not asserted; the sleep that follows lets the worker finish failing
		// before the next request is added.
		dies.completes();
		Thread.sleep(200);
		Request next = new Request();
		pool.addRequest(next);
		assertTrue(next.completes());
	}
}
