package com.norsarel.retail.req;

import com.norsarel.retail.synch.ANCRSynch;
import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.synch.NCRWaitMany;
import com.norsarel.retail.util.ANCRPoolObject;
import com.norsarel.retail.util.ANCRWorkerThread;

/**
 * This class represents a single thread which can be utilized for request processing.  
 * When the thread is available, it has a request associated with it which tells it what 
 * to process, and how to process.  The metrics for request processing are basically:<br>
 * 
 *    1. Call the reqestProcessor's preProcessRequest method.<br>
 *    2. Call the reqestProcessor's processRequest method.<br>
 *    3. Call the reqestProcessor's postProcessRequest method.<br>
 *    4. Set completeEvent for the request.<br>
 *
 */
public class NCRRequestProcessingThread extends ANCRPoolObject
{
	private ProcessingThread																						thread;
	private NCRRequestProcessingThreadPool																	threadPool;

/**
 * Create a new request thread that is ready to process.
 */
public NCRRequestProcessingThread(NCRRequestProcessingThreadPool threadPool)
{
	this.threadPool = threadPool;
	thread = new ProcessingThread(this);
	// The worker starts at construction, so every pooled object owns a live thread waiting on its
	// signal.
	thread.start();
}

/**
 * Process a request.
 */
public void processRequest(ANCRRequestObject req)
{
	thread.processRequest(req);
}

/**
 * Stop the thread from execution.
 */
public void stop()
{
	thread.stop();
}

/**
 * Internal: This method is called when a thread has completed processing a request.  It 
 * is used to clean up and make the thread available for another request.
 */
public void processingComplete()
{
	// Called from the worker after every wake, whether or not a request was present, unless the
	// worker is exiting.
	releaseRef();
}

private static class ProcessingThread extends ANCRWorkerThread
{
	private ANCRRequestObject																				req;
	private NCREvent											signal;
	private final NCRRequestProcessingThread													owner;

	public ProcessingThread(NCRRequestProcessingThread owner)
	{
		this.owner = owner;
		this.req = null;
		this.signal = new NCREvent();
		// Must come before start(); Java rejects setDaemon on a running thread. Daemon status
		// keeps idle workers from holding the JVM open.
		this.thread.setDaemon(true);
	}

	public void processRequest(ANCRRequestObject req)
	{
		if (req != null)
		{
			// req is stored before the signal is set so the woken thread sees it. A second call
			// before pickup replaces the first request. A null request is ignored.
			this.req = req;
			signal.setEvent();
		}
	}
	
    /**
     * The thread body for this thread.
     */
	protected void threadBody()
	{
		NCRWaitMany			wmRequestReady;
		ANCRSynch								readyToProcess[];
		boolean									terminating = false;

		// do our initialization to set up our thread.
		readyToProcess = new ANCRSynch[2];
		readyToProcess[0] = evtShouldTerminate;
		readyToProcess[1] = signal;
		wmRequestReady = new NCRWaitMany(readyToProcess);

		while (wmRequestReady.waitOnList(-1) != 0)
		{
			// reset the signal event
			signal.resetEvent();
			
			// got a request, process it.
			if (req != null)
			{
				// call the processor preprocessing.
				if (req.getStatus() == ANCRRequestObject.STATUS_AWAITING_PROCESSING)
				{
					// processRequest follows preProcessRequest without another status check. A
					// NullPointerException from either call, including from the processors, ends
					// this worker. Other exceptions are dropped.
					try
					{
						req.getProcessor().preProcessRequest(req);
						req.getProcessor().processRequest(req);
						req.completeRequest();
					}
					catch (NullPointerException e)
					{
						// exit out of the thread, set the shouldterminate event
						terminating = true;
						evtShouldTerminate.setEvent();
					}
					catch (Exception e)
					{
						// do not throw.
					}
				}
				// call the processor postprocessing and complete this request
				try
				{
					// If postProcessRequest throws, the complete event and releaseRef below it
					// still run.
					try
					{
						req.getProcessor().postProcessRequest(req);
					}
					catch (Exception e)
					{
						// do not throw.
					}
					req.getRequestCompleteEvent().setEvent();
					req.releaseRef();
				}
				catch (Exception e)
				{
					// do not throw.
				}
				req = null;
			}

			// set the thread up as finished processing.
			if (!terminating)
				owner.processingComplete();
		}
	}
}
}
