package com.norsarel.retail.req;

import com.norsarel.retail.synch.ANCRSynch;
import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.synch.NCRMutex;
import com.norsarel.retail.synch.NCRWaitMany;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.ANCRWorkerThread;
import com.norsarel.retail.util.NCRObjectPoolException;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class implements a simple RequestManager that applies a FIFO queuing 
 * strategy with processing requests submitted in a thread pool.
 */
public class NCRThreadPoolRequestManager implements INCRRequestManager
{
	protected final static NCRSystemTrace																		gSysTrace = NCRSystem.getNCRSystemTrace();
	private     final static String																			gsClassName = "NCRThreadPoolRequestManager";
	private																									NCRMutex reqQueueLock;
	private 																								LinkedList reqQueue;
	private																									NCREvent evtReqAvailable;
	/**
	 * Set means running and reset means paused. Only the dispatch thread waits on it.
	 */
	private																  								NCREvent processingLock;
	private																									DispatchThread dispatchThread;
	private																  								boolean bPaused;
	private					           								                                		NCRRequestProcessingThreadPool threadPool;


/**
 * <p><UL>
 * <LI>Description - NCRThreadPoolRequestManager constructor
 * <LI>Arguments
 * <DL>
 *		<DT>bPaused<DD>Indicate if processing should be paused
 *		<DT>poolSize<DD>Size of the threadpool configured by the user
 * </DL>
 * </UL>
 */
public NCRThreadPoolRequestManager(boolean bPaused,int poolSize)
{
	this.reqQueueLock = new NCRMutex();
	this.reqQueue = new LinkedList();
	this.evtReqAvailable = new NCREvent();
	this.processingLock = new NCREvent();
	this.dispatchThread = new DispatchThread(this, processingLock);
	this.threadPool = new NCRRequestProcessingThreadPool(poolSize);
	this.bPaused = bPaused;
	
	try
	{
	    // If the priority cannot be set, the error is ignored and the thread keeps its default
	    // priority.
	    dispatchThread.setPriority(2);
	}
	catch(Exception e)
	{
	}

	// Start up the dispatch thread.
	dispatchThread.start();

	// - If bPaused is true, processing stays paused until resumeProcessing is called.
	// - If bPaused is false, then resume processing immediately.
    if (!bPaused)
		resumeProcessing();
}

/**
 * This method is called to initialize the request manager.
 */
public void initialize()
{
	// The constructor has already called start() on this same dispatch thread.
	dispatchThread.start();
}

/**
 * This method is called to terminate the request manager. This includes
 * terminating the Request Dispatch Thread and the Request Processor Pool.
 */
public void terminate()
{
	// The dispatcher is stopped before the pool. Requests still in reqQueue are neither aborted
	// nor signalled.
	dispatchThread.stop();
	threadPool.terminate();
}

/**
 * This method is used by request processors to queue new requests for processing.
 * The specified request will be queued at the "tail" of the request queue.
 * @param req Pointer to the request object to queue.
 */
public void addRequest(ANCRRequestObject req)
{
	addRequest(req, false);
}

/**
 * This method is used by request processors to queue new requests for processing.
 * @param req Pointer to the request object to queue.
 * @param bHighPriority True if the request is to be placed at the head of the request
 * queue, false if to be placed at the tail.
 */
public void addRequest(ANCRRequestObject req, boolean bHighPriority)
{
	// A null req is queued and signalled like any other. The dispatcher later treats it as "no
	// request available".
	reqQueueLock.claim(-1);

	if (bHighPriority)
		reqQueue.addFirst(req);
	else
		reqQueue.add(req);

	evtReqAvailable.setEvent();	
	
	reqQueueLock.release();
}

/**
 * This method is used by request processors to queue new requests for processing. It
 * places the requests at the tail of the request queue.
 * @param llReqs LinkedList containing the request object(s) to queue.
 */
public void addRequest(java.util.LinkedList llReqs)
{
	addRequest(llReqs, false);
}

/**
 * This method is used by request processors to queue new requests for processing. The
 * requests are removed from llReqs; null entries are skipped.
 * @param llReqs LinkedList containing the request object(s) to queue.
 * @param bHighPriority True if the request is to be placed at the head of the request
 * queue, false if to be placed at the tail.
 */
public void addRequest(LinkedList llReqs, boolean bHighPriority)
{
	ANCRRequestObject																					req;

	reqQueueLock.claim(-1);
	if (bHighPriority)
	{
		// Draining from the tail onto the head keeps the block's order. With queue [C] and list
		// [A,B]: B gives [B,C], then A gives [A,B,C]. The caller's list is left empty.
		while (llReqs.size() > 0)
		{
			if ((req = (ANCRRequestObject)llReqs.removeLast()) != null)
			{
				reqQueue.addFirst(req);
				evtReqAvailable.setEvent();
				req = null;
			}
		}
	}
	else
	{
		// Draining from the head onto the tail keeps the block's order at the back.
		while (llReqs.size() > 0)
		{
			if ((req = (ANCRRequestObject)llReqs.removeFirst()) != null)
			{
				reqQueue.add(req);
				evtReqAvailable.setEvent();
				req = null;
			}
		}
	}

	reqQueueLock.release();
}

/**
 * Mark the specified request as aborted if it is still queued.
 * @param req A pointer to the request object to be aborted.
 */
public void abortRequest(ANCRRequestObject req)
{
	int index;
	
	if (req != null)
	{
		reqQueueLock.claim(-1);
		// indexOf matches by equals. The request is only marked aborted and stays queued. Its
		// processing thread then skips pre-processing and processing but still calls
		// post-processing and sets the complete event.
		index = reqQueue.indexOf(req);
		if (index >= 0)
		{
			req = (ANCRRequestObject)reqQueue.get(index );
			if (req != null)
			{
				req.abortRequest();
				req = null;
			}
		}
		reqQueueLock.release();
	}
}

/**
 * Abort all requests alive within the request manager.
 */
public void abortRequests()
{
	Iterator																								abortIterator;
	ANCRRequestObject																					req;

	reqQueueLock.claim(-1);
	// Requests are only marked aborted and stay queued. The event stays set while any remain,
	// so the dispatcher still hands them on and their completion is signalled.
	abortIterator = reqQueue.iterator();
	if (abortIterator != null)
	{
		while (abortIterator.hasNext())
		{
			req = (ANCRRequestObject)abortIterator.next();
			if (req != null)
				req.abortRequest();
			req = null;
		}
		if (reqQueue.size() == 0)
			evtReqAvailable.resetEvent();
	}
	reqQueueLock.release();
}

/**
 * Return the number of requests currently queued for processing within
 * this Request Manager.
 * @return An int representing the number of requests in the queue.
 */
public int getNumberOfRequests()
{
	int																										nRequests;

	reqQueueLock.claim(-1);
	nRequests = reqQueue.size();
	reqQueueLock.release();

	return nRequests;
}

/**
 * Disables garbage collection from occurring on objects which have become free.
 */
public void disableGarbageCollection()
{
	threadPool.disableGarbageCollection();
}

/**
 * Enables garbage collection on objects which have become free.
 * See disableGarbageCollection
 *
 * @param nInactiveObjects the number of objects we can be inactive
 * @param nMaxUnusedObjects the maximum number of objects you can have unused
 * at a given time
 *
 * @return true if GC is enabled
 */
public boolean enableGarbageCollection(int nInactiveObjects,
										  			  int nMaxUnusedObjects)
{
	return threadPool.enableGarbageCollection(nInactiveObjects, nMaxUnusedObjects);
}

/**
 * Returns the priority of the request manager.
 * @return The priority of the request dispatch thread.
 */
public int getPriority()
{
	return dispatchThread.getPriority();
}

/**
 * Return true if the processing of requests is currently paused.
 */
public boolean isProcessingPaused()
{
	return bPaused;
}

/**
 * Pause the processing of requests.  New requests can still be submitted for 
 * later processing, but the processor will not process them.  <UL>
 * <LI>NOTE : Pausing request processing will not prevent new requests from being
 * added to the request queue.
 * </UL>
 */
public void pauseProcessing()
{
	// bPaused only reports the state. The dispatcher reads processingLock, not this flag.
	processingLock.resetEvent();
	bPaused = true;
}

/**
 * Resume the processing of requests.
 */
public void resumeProcessing()
{
	processingLock.setEvent();
	bPaused = false;
}

/**
 * Set the priority of the request manager to some integer, where larger integers 
 * represent higher priorities. Returns true if the request manager priority has been
 * modified, false if an error occurred.
 * @param nPriority An integer indicating the new priority of the request manager
 */
public boolean setPriority(int nPriority)
{
	boolean setPriority = false;

	try
	 {
		dispatchThread.setPriority(nPriority);
		setPriority = true;
	}
	catch(Exception e)
	 {
	}

	return setPriority;
}

/**
 * Returns the next request to be processed from the request queue in FIFO order.
 * The request available event is reset once the queue is empty.
 * @return ANCRRequestObject to process. 
 */
private ANCRRequestObject getNextRequest()
{
	ANCRRequestObject																					reqNext;

	reqQueueLock.claim(-1);

	// The dispatcher is the only remover, and every set of evtReqAvailable queues an item under
	// this lock. The event is reset here once the queue empties, so the queue is not empty on
	// entry.
	reqNext = (ANCRRequestObject)reqQueue.removeFirst();
	if (reqQueue.size() == 0)
		evtReqAvailable.resetEvent();

	reqQueueLock.release();

	return reqNext;
}

/**
 * Returns the Request Processor Thread that will
 * process the next request in the request queue.
 * @return NCRRequestProcessingThread to use for processing the next request
 */
private NCRRequestProcessingThread getProcessingThread() throws NCRObjectPoolException
{
	return (NCRRequestProcessingThread)threadPool.getObject();
}

/**
 * Internal: Used to allow the DispatchThread the capability of having
 * access to this Request Manager's request available event.
 *
 * @return this Request Manager's request available event.
 */
public NCREvent getRequestAvailableEvent()
{
	return evtReqAvailable;
}

/**
 * Request Dispatch Thread for this request manager.
 */                      
public static class DispatchThread extends ANCRWorkerThread
{
	private NCREvent																				processingLock;
	private final NCRThreadPoolRequestManager																	owner;

/**
 * Create a dispatch thread for the given request manager and pause lock.
 */
public DispatchThread(NCRThreadPoolRequestManager owner, NCREvent processingLock)
{
	this.owner = owner;
	this.processingLock = processingLock;
}

/**
 * The thread body for this thread. At a high level, this thread is responsible
 * for checking to see if any requests have been queued for processing.  If there
 * is such a request, then this thread will acquire a processing thread
 * and dispatch the service to it.  No processing will be performed otherwise.
 */
protected void threadBody()
{
	final String 																		methodName = "DispatchThread::threadBody";

	int																						nEventRet;
	ANCRRequestObject																	reqToProcess;
	NCRRequestProcessingThread																procThread;
	ANCRSynch																						waitItems[];
	NCRWaitMany																		waitList;
	NCRWaitMany																		pauseQ;

	gSysTrace.trace(7,NCRThreadPoolRequestManager.gsClassName,methodName);
	// do our initialization to set up our thread.

	waitItems = new ANCRSynch[2];
	waitItems[0] = evtShouldTerminate;
	// Index 0 must be the terminate event; the loop condition treats a return of 0 as stop.
	waitItems[1] = owner.getRequestAvailableEvent();
	waitList = new NCRWaitMany(waitItems);

	waitItems = new ANCRSynch[2];
	waitItems[0] = evtShouldTerminate;
	waitItems[1] = processingLock;
	pauseQ = new NCRWaitMany(waitItems);

	procThread = null;
	// Each pass waits for a request and then for processingLock. While processing is paused, the
	// dispatcher holds at the second wait and requests pile up. Terminate during either wait ends
	// the loop.
	reqToProcess = null;
	// wait for a request, then wait while processing is paused; stop on terminate.
	while ((nEventRet=waitList.waitOnList(-1)) != 0 &&
	        (pauseQ.waitOnList(-1) != 0))
	{
		// No need to reset evtReqAvailable manually.  It will be 
		// automatically reset when all requests are removed 
		// from the queue.

		if (nEventRet == 1)
		{
			/*********************************************
			 * At this point, at least one request has
			 * been submitted for processing.
			 *********************************************/

			// Retrieve the next request on the queue.
			reqToProcess = owner.getNextRequest();
			if (reqToProcess != null)
			{
				// Retrieve a thread from the pool and have it process the 
				// request.
				try
				{
					procThread = owner.getProcessingThread();
					// The pool thread gives itself back through processingComplete once it is
					// done.
					procThread.processRequest(reqToProcess);
					procThread = null;
					reqToProcess = null;
				}
				catch (NCRObjectPoolException e)
				{
					// abort the request
					reqToProcess.abortRequest();
					reqToProcess = null;
					procThread = null;
					gSysTrace.trace(512,NCRThreadPoolRequestManager.gsClassName,methodName,
									"Unable to get a request processing thread");
				}
			}
			else
			{
				gSysTrace.trace(512,NCRThreadPoolRequestManager.gsClassName,methodName,
								"Signal to process a request received, but no request available.");
			}
		}
	}
	gSysTrace.trace(8,NCRThreadPoolRequestManager.gsClassName,methodName);
}
}
}
