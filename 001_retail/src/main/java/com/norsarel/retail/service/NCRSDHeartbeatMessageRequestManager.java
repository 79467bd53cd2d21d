/*
 * Runs one worker thread that takes queued request objects in order and sends a heartbeat whenever
 * no request arrives in time. Callers add requests under a mutex and set an event. The thread
 * waits on that event and on its own termination event, using the configured heartbeat rate as the
 * timeout. Each wake-up does one of three things: it returns on termination, pops and runs one
 * request through that request's processor, or, on timeout, asks the request helper to transmit a
 * heartbeat. Requests queued before initialize starts the thread simply wait.
 */
package com.norsarel.retail.service;

import com.norsarel.retail.req.ANCRRequestObject;
import com.norsarel.retail.req.INCRRequestManager;
import com.norsarel.retail.synch.ANCRSynch;
import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.synch.NCRMutex;
import com.norsarel.retail.synch.NCRWaitMany;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.ANCRWorkerThread;

import java.util.LinkedList;

class        NCRSDHeartbeatMessageRequestManager
       implements INCRRequestManager
{
    protected static final NCRSystemTrace gSysTrace    = NCRSystem.getNCRSystemTrace();
    private static final String   gsClassName           = "NCRSDHeartbeatMessageRequestManager";

    private LinkedList           reqQueue;
    private NCRMutex             reqQueueLock;
    private NCREvent             evtReqAvailable;
    private ProcessingThread   processingThread;
    private int                  nHeartbeatTimeout;  // TIMEOUT from no msgs rcvd until a heartbeat should be transmitted

    private INCRSDRequestHelper        reqHelper;

    private ANCRRequestObject    currentReq;   // the request currently being processed




    /**
     * The 5000 default survives only when getInstance returns null; otherwise the configured
     * heartbeat rate replaces it.
     */
    public NCRSDHeartbeatMessageRequestManager(INCRSDRequestHelper   requestHelper)
    {
        NCRSDConfiguration     sdConfig;
        
        nHeartbeatTimeout = 5000;
        
        reqHelper         = requestHelper;

        reqQueueLock      = new NCRMutex();
        reqQueue          = new LinkedList();
        evtReqAvailable   = new NCREvent();

        processingThread  = new ProcessingThread(this);
        currentReq        = null;

        // A failure to set the priority is ignored, so construction still succeeds with the
        // thread's default priority.
        try                   {processingThread.setPriority(2);}
        catch (Exception e) {}


        // Load the configuration
        sdConfig = NCRSDConfiguration.getInstance();
        if (sdConfig != null)
          nHeartbeatTimeout = sdConfig.getHeartbeatRate();
    }
    
    
    public void                initialize()
    {
    	processingThread.start();
    }
    
    
    public void                terminate()
    {
    	processingThread.stop(15000);
    }
    

    public void                addRequest(ANCRRequestObject  reqToAdd)
    {
        addRequest(reqToAdd, false);
    }
    
    
    public void                addRequest(ANCRRequestObject  reqToAdd, 
                                                  boolean  bAddToStart)
    {
    	// The event is set while the lock is held, and getNextRequest resets it under the same
    	// lock, so the event is set only while the queue holds something; the thread therefore
    	// never wakes to an empty queue.
    	reqQueueLock.claim(-1L);
    	reqQueue.add(reqToAdd);
    	evtReqAvailable.setEvent();
    	reqQueueLock.release();
    }
    
    
    public void                addRequest(LinkedList  requests)
    {
    }	
    
    
    public void                addRequest(LinkedList  requests, 
                                                  boolean  bAddToStart)
    {
    }	
    

    public void                abortRequest(ANCRRequestObject  reqToAbort)
    {
    }
    
    
    public void                abortRequests()
    {
    }


    /**
     * The count leaves out the request being run, because getNextRequest removes a request before
     * the thread processes it.
     */
    public int                getNumberOfRequests()
    {
        int      nNumberOfRequests = 0;
        
        reqQueueLock.claim(-1L);
        nNumberOfRequests = reqQueue.size();
        reqQueueLock.release();

        return nNumberOfRequests;
    }
    

	// Allows the processing thread to notify this class when a request is actually complete
    private void                currentRequestComplete()
    {
        // Clearing this before the thread calls releaseRef keeps the manager from pointing at a
        // request that has already been released.
        currentReq       = null;
    }
    
    
    private int            getHeartbeatTimeout()
    {
    	return nHeartbeatTimeout;
    }


    // Removes and returns the next request, resetting the availability event once the queue is empty
    private ANCRRequestObject    getNextRequest()
    {
        reqQueueLock.claim(-1L);
        // removeFirst throws NoSuchElementException on an empty list; this is reached only after
        // the request event wakes the thread, and the reset below keeps that event tied to a
        // non-empty queue.
        currentReq = (ANCRRequestObject) (reqQueue.removeFirst());
        
        // Resetting only once the queue is empty lets the thread wake once per request until the
        // queue is drained, e.g. three queued requests give three immediate wakes, and only then
        // does the thread block again.
        if (reqQueue.size() == 0)
        	evtReqAvailable.resetEvent();
        
        reqQueueLock.release();
        
        return currentReq;
    }

    
    private NCREvent        getRequestAvailableEvent()
    {
    	return evtReqAvailable;
    }
     

    private void               transmitHeartbeat()
    {
    	if (reqHelper != null)
    	  reqHelper.processTransmitHeartbeat();
    }
    

    /**
     * Declared static, so it reaches the manager only through the reference passed to its
     * constructor.
     */
    private static class           ProcessingThread
    	    extends  ANCRWorkerThread
    {
        private final NCRSDHeartbeatMessageRequestManager   manager;

        
        public ProcessingThread(NCRSDHeartbeatMessageRequestManager    mngr)
        {
            manager = mngr;
        }
        
        
        protected void      threadBody()
        {
            ANCRWorkerThread.gSysTrace.trace(7, gsClassName, "ProcessingThread.threadBody");

            ANCRRequestObject    newRequest;
	        ANCRSynch[]          waitables;
	        NCRWaitMany          waitObject;
	        int                    nRC;
	        
	        // The termination event sits at index 0 and the request event at index 1; the loop
	        // below maps waitOnList's return code to these positions and treats any other value as
	        // a timeout.
	        waitables    = new ANCRSynch[2];
	        waitables[0] = super.evtShouldTerminate;
	        waitables[1] = manager.getRequestAvailableEvent();	        
	        waitObject   = new NCRWaitMany(waitables);

            // Process requests
            while (true)
            {
            	// The timeout restarts on every pass, so a heartbeat goes out only after a full
            	// interval with no request; e.g. with a rate of 5000 and a request every 3000, no
            	// heartbeat is sent until requests stop, and the first comes 5000 after the last
            	// one.
            	nRC = waitObject.waitOnList(manager.getHeartbeatTimeout());
            	
            	if (nRC == 0)            // WE ARE BEING TERMINATED
            	{
            		ANCRWorkerThread.gSysTrace.trace(8, gsClassName, "ProcessingThread.threadBody");
            		return;
            	}
            	else if (nRC == 1)       // RESPONSE OR COMMAND READY TO BE PROCESSED
            	{
                    newRequest = manager.getNextRequest();
                 
                 
                    if (newRequest != null)
                    {
                        // Keep processing messages even if a processor throws
                        try
                        {
                        	// Catching here keeps one failing processor from ending the thread and
                        	// halting all later requests and heartbeats.
                        	newRequest.getProcessor().processRequest(newRequest);
                        }
                        catch (Exception  e){ANCRWorkerThread.gSysTrace.trace(32, gsClassName, "ProcessingThread.threadBody", "Request processor threw: " + e);}

                        // Indicate that the current request has been completed
                        manager.currentRequestComplete();
                        
                        // Free the request just processed
                        newRequest.releaseRef();
                        newRequest = null;	
                    }
                    else
                    {
                    	// A null request was queued
                    	ANCRWorkerThread.gSysTrace.trace(32, gsClassName, "ProcessingThread.threadBody", "Signal to process a request received, but no request available.");
                    }
            	}
            	else                     // TIME TO TRANSMIT A HEARTBEAT
            	{
            		// The heartbeat is sent through the request helper and is skipped when no
            		// helper was given.
            		manager.transmitHeartbeat();
            	}
           }
        }
    }
}
