package com.norsarel.retail.req;

import com.norsarel.retail.synch.ANCRSynch;
import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.synch.NCRWaitMany;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.ANCRWorkerThread;

/**
 * This class implements a simple RequestManager.  Only two priorities exist -
 * Urgent requests go to the front of the queue, normal requests go to the
 * end of the queue.  Requests are processed in queue order.
 * <p>
 * The NCRQueuedRequestManager is made up of a lock guarding a service thread.
 * The service thread just goes around in a loop, processing requests as requests
 * are put into the queue.
 */
public class NCRQueuedRequestManager extends ANCRWorkerThread
	implements INCRRequestManager
{
	private static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
	private static final String gsClassName = "NCRQueuedRequestManager";
	/**
	 * Every access is made under lock. The head of the list is the next request threadBody takes.
	 */
	private java.util.LinkedList llReqs = new java.util.LinkedList();
	/**
	 * The request the service thread is working on, or null between requests. abortRequests reads
	 * it under lock.
	 */
	private ANCRRequestObject																						currReq;
	private NCREvent																													evtReqAvailable;
	private Object																														lock;


/**
 * This method is called to initialize the request manager which in this case just means to start
 * the thread and let it go off and process the requests.
 */
public void initialize()
{
	start();
}

/**
 * This method is called to terminate the request manager which in this case just means to stop
 * the thread and let everything wrap up.
 */
public void terminate()
{
	stop();
}

public NCRQueuedRequestManager()
{
	evtReqAvailable = new NCREvent();
	lock = new Object();
}


/**
 * This method is used by request processors to queue new requests for processing. It
 * places the request at the end of the queue.
 * @param req Pointer to the request object to queue.
 * @exception NullPointerException Thrown if req is null
 */
public void addRequest(final ANCRRequestObject req) throws NullPointerException
{
	final String methodName = "addRequest";

	gSysTrace.trace(7, gsClassName,methodName);
	// print out the request.  If the request has been taken over in the meantime, that's
	// OK - we're really just doing this print if necessary.
	if (gSysTrace.isTraceMaskActive(512))
	{
		// With mask 512 active, a null req fails in toString before the explicit check. In both
		// cases the caller gets a NullPointerException.
		gSysTrace.trace(512,gsClassName,methodName,
							"req = " + req.toString());
	}
	if (req == null)
	{
		throw new NullPointerException("Null request");
	}

	// put the request into the queue immediately at the back of the queue.
	synchronized (lock)
	{ 
		// The event is set inside the same lock that threadBody holds while it removes and resets,
		// so an add cannot be lost between its removeFirst and resetEvent.
		llReqs.addLast(req);
		evtReqAvailable.setEvent();
	}
	
	gSysTrace.trace(8, gsClassName,methodName);
}

/**
 * This method is used by request processors to queue new requests for processing.
 * @param req Pointer to the request object to queue.
 * @param bHighPriority True if the request is to be placed at the head of the request
 * queue, false if to be placed at the tail.
 * @exception NullPointerException Thrown if req is null
 */
public void addRequest(final ANCRRequestObject req, final boolean bHighPriority)
	throws NullPointerException
{
	final String methodName = "addRequest";

	gSysTrace.trace(7, gsClassName,methodName);
	// print out the request.  If the request has been taken over in the meantime, that's
	// OK - we're really just doing this print if necessary.
	if (gSysTrace.isTraceMaskActive(512))
	{
		gSysTrace.trace(512,gsClassName,methodName,
							"req = " + req.toString());
		gSysTrace.trace(512, gsClassName,methodName,
							"bHighPriority = " + bHighPriority);
	}
	if (req == null)
	{
		throw new NullPointerException("Null request");
	}

	// put the request into the queue immediately - either in the front or the back of the
	// queue.
	synchronized (lock)
	{ 
		if (bHighPriority)
		{
			// Each high-priority add goes in front of earlier ones, so urgent requests run
			// last-added-first.
			llReqs.addFirst(req);
		}
		else
		{
			llReqs.addLast(req);
		}
		evtReqAvailable.setEvent();
	}
	
	gSysTrace.trace(8, gsClassName,methodName);
}

/**
 * This method is used by request processors to queue new requests for processing. It
 * places the requests at the end of the queue.
 * @param llReqs LinkedList containing the request object(s) to queue.
 * @exception NullPointerException Thrown if llReqs is null
 */
public void addRequest(final java.util.LinkedList llReqs) throws NullPointerException
{
	final String methodName = "addRequest";

	gSysTrace.trace(7, gsClassName,methodName);
	// print out the request.  If the request has been taken over in the meantime, that's
	// OK - we're really just doing this print if necessary.
	if (gSysTrace.isTraceMaskActive(512))
	{
		gSysTrace.trace(512,gsClassName, methodName,
							"llReqs = " + llReqs.toString());
	}
	if (llReqs == null)
	{
		throw new NullPointerException("Null request");
	}

	// put the requests into the queue immediately at the end of the queue
	synchronized (lock)
	{ 
		// Entries are not checked for null. A queued null is later taken as "no request available"
		// and traced.
		this.llReqs.addAll(llReqs);
		evtReqAvailable.setEvent();
	}
	
	gSysTrace.trace(8, gsClassName,methodName);
}

/**
 * This method is used by request processors to queue new requests for processing.
 * @param llReqs LinkedList containing the request object(s) to queue.
 * @param bHighPriority True if the request is to be placed at the head of the request
 * queue, false if to be placed at the tail.
 * @exception NullPointerException Thrown if llReqs is null
 */
public void addRequest(final java.util.LinkedList llReqs, final boolean bHighPriority)
	throws NullPointerException
{
	final String methodName = "addRequest";

	gSysTrace.trace(7, gsClassName,methodName);
	// print out the request.  If the request has been taken over in the meantime, that's
	// OK - we're really just doing this print if necessary.
	if (gSysTrace.isTraceMaskActive(512))
	{
		gSysTrace.trace(512,gsClassName,methodName,
							"llReqs = " + llReqs.toString());
		gSysTrace.trace(512,gsClassName,methodName,
							"bHighPriority = " + bHighPriority);
	}
	if (llReqs == null)
	{
		throw new NullPointerException("Null request");
	}

	// put the requests into the queue immediately - either in the front or the back of the
	// queue.
	synchronized (lock)
	{ 
		if (bHighPriority)
		{
			// The block keeps its own order at the head. With queue [C] and list [A,B], the result
			// is [A,B,C].
			this.llReqs.addAll(0, llReqs);
		}
		else
		{
			this.llReqs.addAll(llReqs);
		}
		evtReqAvailable.setEvent();
	}
	
	gSysTrace.trace(8, gsClassName,methodName);
}

/**
 * Isolates the request from the request processing thread, effectively aborting it.
 *
 * @param req - A pointer to the request to be aborted.
 */
public void abortRequest(ANCRRequestObject req)
{
	final String methodName = "abortRequest";

	gSysTrace.trace(7, gsClassName,methodName);
	// remove the request from the queue and, if it was queued, mark it aborted and
	// complete it.  If the req wasn't on here, then we don't need to worry about it.
	synchronized (lock)
	{
		// remove returns false for a request that is not queued, including the one threadBody is
		// running, so that request is not touched here. The available event is reset below only
		// when no requests remain queued.
		if (llReqs.remove(req))
		{
			req.abortRequest();
			// call post-processing for this request.
			try
			{
				// getProcessor throws when no processor can be found. That is ignored, so the
				// complete event is still signalled.
				req.getProcessor().postProcessRequest(req);
			}
			catch (Exception e)
			{
			}
			// complete processing
			req.getRequestCompleteEvent().setEvent();
			req.releaseRef();
		}
		// reset the request available event once the queue is empty.
		if (llReqs.size() == 0)
		{
			evtReqAvailable.resetEvent();
		}
	}
	gSysTrace.trace(8, gsClassName,methodName);
}

/**
 * Isolates all requests issued to this request manager from the request processing
 * thread.
 */
public void abortRequests()
{
	final String methodName = "abortRequests";

	gSysTrace.trace(7, gsClassName,methodName);
	// Mark the current request aborted, then remove every waiting request from the list,
	// abort it, call its post-processing and signal its complete event.
	// Finally the request available event is reset.
	synchronized (lock)
	{
		// process the in-process request first
		if (currReq != null)
		{
			gSysTrace.trace(512,gsClassName,methodName,
							"Aborting current request");
			// The current request is only marked aborted. The service thread still runs its
			// post-processing and sets its complete event, and its later completeRequest has no
			// effect.
			currReq.abortRequest();
		}
		// flush the rest of the requests.
		if (gSysTrace.isTraceMaskActive(512))
		{
			gSysTrace.trace(512,gsClassName,methodName,
							"Aborting " + llReqs.size() + " waiting requests");
		}
		// Post-processing runs while lock is held. Java monitors are reentrant, so a processor may
		// call addRequest from this thread, but other threads block until the flush ends.
		while (llReqs.size() > 0)
		{
			ANCRRequestObject abortReq;

			// remove the request from the list
			abortReq = (ANCRRequestObject)llReqs.removeFirst();
			// set the status of the request to aborted
			abortReq.abortRequest();
			// call postprocessing for this request
			try
			{
				abortReq.getProcessor().postProcessRequest(abortReq);
			}
			catch (Exception e)
			{
			}
			// complete processing for this request
			abortReq.getRequestCompleteEvent().setEvent();
			abortReq.releaseRef();
		}
		// reset the request available event.
		evtReqAvailable.resetEvent();
	}
	gSysTrace.trace(8, gsClassName,methodName);
}

/**
 * This is the thread body for the service thread.
 */
protected void threadBody()
{
	final String methodName = "threadBody";

	NCRWaitMany reqWaitMany;
	ANCRSynch											regSynchs[] = new ANCRSynch[2];

	gSysTrace.trace(7, gsClassName,methodName);
	// The array order decides the value waitOnList returns and the branches below test.
	regSynchs[0] = evtShouldTerminate;
	regSynchs[1] = evtReqAvailable;
	reqWaitMany = new NCRWaitMany(regSynchs);

	while (true)
	{
		int nShould;

		// 0 means terminate was signalled, 1 means a request is available.
		nShould = reqWaitMany.waitOnList(-1);
		// A failed wait (-1) is traced and the loop waits again. Any other value is ignored.
		if (nShould == 1)
		{
			// take the next request off the queue under the lock.
			synchronized (lock)
			{
				// set to the current request.
				if (llReqs.size() > 0)
				{
					currReq = (ANCRRequestObject)llReqs.removeFirst();
				}
				else
				{
					currReq = null;
				}
				// if the number of requests in the queue left is 0, we should reset the
				// request queued event. We'll do it here before we get out of synch access.
				if (llReqs.size() == 0)
				{
					// Resetting only when the queue is empty keeps the event set while work
					// remains, so each remaining request produces another pass of the loop.
					evtReqAvailable.resetEvent();
				}
			}
			// process the request if we got one.
			if (currReq != null)
			{
				// process the request.
				if (currReq.getStatus() == ANCRRequestObject.STATUS_AWAITING_PROCESSING)
				{
					// call the processor preprocessing.
					try
					{
						// A missing processor throws here and is caught below. The request is
						// still marked complete, post-processed and signalled.
						currReq.getProcessor().preProcessRequest(currReq);
						// call the processor processing only if the request is still awaiting
						// processing.  The preprocessing could have aborted the request,
						// so we do the check again.
						if (currReq.getStatus() == ANCRRequestObject.STATUS_AWAITING_PROCESSING)
						{
							currReq.getProcessor().processRequest(currReq);
						}
					}
					catch (Exception e)
					{
						gSysTrace.trace(16,gsClassName,methodName,
										"The request removed for process has no processor");
					}
					// set the request complete flag now.
					currReq.completeRequest();
				}
				else
				{
					gSysTrace.trace(512,gsClassName,methodName,
									"Request marked as aborted, skipping processing");
				}
				// call the processor postprocessing.
				try
				{
					// Runs for aborted requests too, so every dequeued request gets exactly one
					// post-processing call and one complete signal.
					currReq.getProcessor().postProcessRequest(currReq);
				}
				catch (Exception e)
				{
					gSysTrace.trace(16,gsClassName,methodName,
									"The request removed for process has no processor");
				}
				// complete processing on the request, and remove our reference after we signal.
				currReq.getRequestCompleteEvent().setEvent();
				// the reference is released under the lock so that abortRequests does not
				// see a request that is being released.
				synchronized (lock)
				{
					currReq.releaseRef();
					currReq = null;
				}
			}
			else
			{
				gSysTrace.trace(512,gsClassName,methodName,
								"Signal to process a request received, but no request available.");
			}
		}
		else if (nShould == -1)
		{
			gSysTrace.trace(512,gsClassName,methodName,
							"Wait on list failed, retrying");
		}
		else if (nShould == 0)
		{
			// Termination leaves any queued requests in llReqs without processing or signalling
			// them.
			break;
		}
	}
	gSysTrace.trace(8, gsClassName,methodName);
}
}
