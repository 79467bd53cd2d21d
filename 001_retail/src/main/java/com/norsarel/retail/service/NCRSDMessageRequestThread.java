package com.norsarel.retail.service;

import com.norsarel.retail.synch.ANCRSynch;
import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.synch.NCRWaitMany;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.ANCRPoolObject;
import com.norsarel.retail.util.ANCRWorkerThread;

/**
 * A pooled object that owns one daemon worker thread. The worker drains one request list at a
 * time, and when it finishes it releases this object's reference so the object can go back to its
 * pool.
 */
public class NCRSDMessageRequestThread extends ANCRPoolObject
{
    //-------------------------------------------------------------------------------------------
    //    class data
    //-------------------------------------------------------------------------------------------
    
    // The system trace object
    protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();

    // The class name, used in tracing
    private static final String gsClassName = "NCRSDMessageRequestThread";

    //-------------------------------------------------------------------------------------------
    //    instance data
    //-------------------------------------------------------------------------------------------
    
    // The worker thread object
    private ProcessingThread processingThread;
    
    //-------------------------------------------------------------------------------------------
    //    subtypes
    //-------------------------------------------------------------------------------------------
    
    /**
     *	The worker thread that processes request lists.
     */
    private static class ProcessingThread extends ANCRWorkerThread
    {
    	// The owner of this thread
        private final NCRSDMessageRequestThread	owner;
        
    	// The thread's signal
        private NCREvent signal;

	    // The current request list
	    private NCRSDMessageRequestList reqList;	    
       
        
		/**
		 *	Constructor.
		 */
		public ProcessingThread(NCRSDMessageRequestThread aOwner)
		{
			// Init the instance data
			this.owner = aOwner;
			// The processing signal is set by startProcessing and reset by the worker once the
			// list is drained. It is reset under the list lock.
			signal = new NCREvent();
			// A null reqList marks the worker as idle. startProcessing accepts a new list only in
			// this state, and the worker sets it back to null when a drain completes.
			reqList = null;
			
			// Make sure the worker thread runs as daemon
	    	thread.setDaemon(true);
		}
		
		
		/**
		 *	Causes the processing to start on an empty, not-in-use thread.
		 */
		public void startProcessing(NCRSDMessageRequestList aReqList)
		{
			gSysTrace.trace(7, gsClassName, "startProcessing");
			
			// Only one list is handled at a time. A second request while a list is held, or a null
			// list, is only traced and dropped, and the caller gets no error back.
			if (reqList == null && aReqList != null)
			{
			    // Take the list and mark it as being processed
			    reqList = aReqList;
			    // The list is marked busy before the event is set. This way a producer that checks
			    // isBeingProcessed() does not start a second drain of the same list in between.
			    reqList.processingBeginning();
			    
				// Signal processing on the worker thread should begin
				signal.setEvent();
			}
			else if (reqList != null)
			{
		        // Error, can't start process before the request list has been reset
			    gSysTrace.trace(16, gsClassName, "startProcessing",
			                    "Processing requested while processing in progress");
			}
			else
			{
		        // Error, can't start process with a null list
			    gSysTrace.trace(16, gsClassName, "startProcessing",
			                    "Processing requested for a null request list");
			}
			gSysTrace.trace(8, gsClassName, "startProcessing");
		}
		
		
		/**
		 *	The thread's main body of work. This implementation waits until either termination
		 *	or processing is signaled, processing the current request list each time processing
		 *	is signaled. The wait continues until termination is signaled.
		 */
		protected void threadBody()
		{
			gSysTrace.trace(7, gsClassName, "threadBody",
                            thread.toString());
		
			// Set up the wait list using the termination signal.
	    	// Important: This list must be in this order, meaning the termination signal must be
		    //            at index 0 and the processing signal at index 1.
	    	ANCRSynch wait[] = new ANCRSynch[2];
	    	// Termination must sit at index 0 and the work signal at index 1, because waitOnList's
	    	// result is compared against these two indices below.
	    	wait[0] = evtShouldTerminate;
	        wait[1] = signal;
	        // The wait list is built once per thread run, and both events are reused for every
	        // wait.
	        NCRWaitMany list = new NCRWaitMany(wait);
			
		    NCRSDMessageRequest msgReq;
		    // The loop ends only when termination is signaled. Any other result, including an
		    // unexpected one, goes back to waiting.
		    while (true)
		    {
		        // Wait until one of the signals in the list has changed state
			    int result = list.waitOnList(-1L);
			
			    // Check the signaled object
			    if (result == 0)
			    {
                    // The thread is being terminated, so exit
                    gSysTrace.trace(512, gsClassName, "threadBody",
                                    "Termination signaled");
                    // Termination is checked before work, so requests still queued when it is
                    // signaled stay in the list unprocessed.
                    break;
			    }
			    else if (result == 1)
			    {
                    // The event can be set with no list only if startProcessing's rule is
                    // bypassed. That case is traced and otherwise ignored.
                    if (reqList != null)
                    {
                        // Processing was signaled, so process each request in the list, going through
		        	    // the list in FIFO order
		        	    gSysTrace.trace(512, gsClassName, "threadBody",
		        	                    "Processing signaled: this.reqList = " +  reqList.toString());
		        	    
		        	    // Get exclusive access to the list while getting the next request
				        reqList.getExclusiveAccess();
		        	    // The lock is held for each pull and released while a request runs, so
		        	    // producers can append during processing. Requests appended meanwhile are
		        	    // picked up by the same loop. The loop always exits holding the lock.
		        	    while ((msgReq = reqList.pullNextRequest()) != null)
		    	        {
		        	        // we are done with list for the moment
				            reqList.releaseExclusiveAccess();

				            // Do the request's work
		        	        msgReq.processRequest(msgReq);

	    			        // Dereference the message's reference count
		        	        msgReq.releaseRef();

				            // Re-get the request list lock
				            reqList.getExclusiveAccess();
		    	        }

				        // Mark the list as complete for future management
				        NCRSDMessageRequestList currReqList = reqList;
					    // The worker is made idle while the list lock is still held, so
					    // startProcessing can hand it a new list as soon as a producer sees the
					    // list as not busy.
					    reqList = null;

			        	// Look at the list as we are done processing it
		        	    gSysTrace.trace(512, gsClassName, "threadBody",
	        	                        "Processing completed: reqList = " +  currReqList.toString());
					    // The flag is cleared and the event reset before the lock is released. A
					    // producer that then adds a request sees a list that is not being
					    // processed and has to start a new drain. A request added before the final
					    // null pull has already been processed.
					    currReqList.processingComplete();
							
					    // Remove the signal to indicate we are not in the process of processing
					    signal.resetEvent();

					    // Give up exclusive access now that the list is complete
						currReqList.releaseExclusiveAccess();
						
						// The reference to the list can now be forgotten		
						currReqList = null;	
					
	    	    		// Remove the reference our dispatching pool implied by having this
	    	    		// object in use.
						owner.releaseRef();

					}
	        	    else
	        	    {
	                    // We should not get signaled when there is no request list
	                    gSysTrace.trace(16, gsClassName, "threadBody",
	                                    "Processing signaled with a null request list");
	        	    }
			    }
			    else
			    {
	                // This should not happen, so we try again
	                gSysTrace.trace(16, gsClassName, "threadBody",
	                                "waitList.waitOnList() failed - will try again");
			    }
		    }
			gSysTrace.trace(8, gsClassName, "threadBody",
                            thread.toString());
		}

	}
    
    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestThread::NCRSDMessageRequestThread() - Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Basic constructor.
	 */
	public NCRSDMessageRequestThread()
	{
		gSysTrace.trace(7, gsClassName,
						"NCRSDMessageRequestThread");

	    // Create and start the worker thread
		processingThread = new ProcessingThread(this);
		// The worker starts in the constructor, so every pooled instance has a live thread waiting
		// from creation on until stop() is called.
		processingThread.start();

		gSysTrace.trace(8, gsClassName,
						"NCRSDMessageRequestThread");
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestThread::isCurrentThread() - Tells if this is the current thread
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Tell if the calling thread is this object's thread.
	 *	@return true if the calling thread is this object's thread.
	 */
	public synchronized boolean isCurrentThread()
	{
		// This is true only when called from this object's own worker thread, for example from
		// inside a request being processed.
		return processingThread.isCurrentThread();
	}
	
	//-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestThread::startProcessing() - Starts the thread's processing
    //-------------------------------------------------------------------------------------------
	
	/**
     *	Causes the thread to process the list identified.
     *
     *	@param	aReqList	The request list to process. 
     */
	public void startProcessing(NCRSDMessageRequestList aReqList)
	{
	    // This does not queue. If the worker still holds a list, the new list is dropped after a
	    // trace.
	    processingThread.startProcessing(aReqList);
	}

	//-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestThread::stop() - Stops the thread
    //-------------------------------------------------------------------------------------------
	/**
     *	Stops the thread, giving it time to complete.
     */
	public void stop()
	{
		// Stop the worker thread, waiting up to 15 seconds for it to stop
		processingThread.stop(15000);
	}
}
