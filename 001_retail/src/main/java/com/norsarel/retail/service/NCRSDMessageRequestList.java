package com.norsarel.retail.service;

import com.norsarel.retail.synch.NCRMutex;

import java.util.LinkedList;

/**
 * A FIFO list of message requests plus a "being processed" flag, both guarded by one mutex. Every
 * method that changes the list or the flag expects the caller to hold getExclusiveAccess(). The
 * LinkedList itself is not synchronized.
 */
public class NCRSDMessageRequestList
{
    //-------------------------------------------------------------------------------------------
    //    instance data
    //-------------------------------------------------------------------------------------------
    
	// The list of requests
	private LinkedList reqList;
	
	// The main mutex used to protect access to all members
	private NCRMutex lock;
	
	// Flag that indicates if the list is currently being processed
	private boolean bIsBeingProcessed;


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestList::NCRSDMessageRequestList() - Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Basic constructor.
	 */
	public NCRSDMessageRequestList()
	{
	    // Init the instance data
	    reqList = new LinkedList();
	    // One mutex covers both reqList and bIsBeingProcessed. Holding it lets the worker check
	    // for emptiness and clear the flag as one step with respect to producers.
	    lock = new NCRMutex();
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestList::addRequest() - Adds a request to this list
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Adds a request object to this list. The object is appended to the end of the list.
	 *	The caller must have exclusive access to this object by calling getExclusiveAccess().
	 *
	 *	@param	req			The request to add.
	 */
	public void addRequest(NCRSDMessageRequest req)
	{


		// Add the request to the end of the list
		reqList.add(req);
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestList::isBeingProcessed() - Check if the list is being processed
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Check if the list is currently being processed. The test does not obtain exclusive access
	 *	and the caller is responsible for making sure no update can be done while this method is
	 *	executing.
	 *
	 *	@return				true if the list is being processed; false otherwise.
	 */
	public boolean isBeingProcessed()
	{


		// This is an unlocked read of the flag. The value is only meaningful while the caller
		// holds exclusive access or otherwise keeps writers out.
		return bIsBeingProcessed;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestList::processingBeginning() - Marks the processing beginning
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Mark this list as being processed. The caller must have exclusive access to this object
	 *	by calling getExclusiveAccess().
	 */
	public void processingBeginning()
	{


		// This is called by the processing thread's startProcessing before the worker is signaled,
		// so the list reads as busy before any request is pulled.
		bIsBeingProcessed = true;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestList::processingComplete() - Marks the processing complete
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Mark this list as no longer being processed, which must be called when done processing this
	 *	list. The caller must have exclusive access to this object by calling getExclusiveAccess().
	 */
	public void processingComplete()
	{


		// This is called by the worker under the list lock after the last pull returned null. A
		// producer that locks the list afterwards sees false and must start processing again.
		bIsBeingProcessed = false;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestList::pullNextRequest() - Pops the next request in the list
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Get the next request in the list, removing it from the list. The caller must have
	 *	exclusive access to this object by calling getExclusiveAccess().
	 *
	 *	@return				The next request in the list, or null if the list is empty.
	 */
	public NCRSDMessageRequest pullNextRequest()
	{
	    // The return value stays null unless removeFirst succeeds.
	    NCRSDMessageRequest msgReq = null;


		// An empty list makes removeFirst throw NoSuchElementException. The catch turns that into
		// a null return, which is what ends the worker's drain loop.
		try
		{
		    // The first request is taken from the head, so requests are handed out in the order
		    // addRequest appended them.
		    msgReq = (NCRSDMessageRequest)reqList.removeFirst();
		}
        catch (Exception ex)
		{
            // The list is empty, which is not abnormal, so do nothing
		}
		
		// Here, msgReq is either a valid reference or null
		return msgReq;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestList::getExclusiveAccess() - Waits until exclusive access is available
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets exclusive access to this object, waiting forever for another thread that has it to
	 *	release its hold. Operations that modify the request list must be performed while this
	 *	thread has exclusive access.
	 */
	public void getExclusiveAccess()
	{


	    // Wait forever until exclusive access has been obtained
		lock.claim(-1L);
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestList::releaseExclusiveAccess() - Releases exclusive access to this object
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Releases a thread's exclusive access hold on this object.
	 */
	public void releaseExclusiveAccess()
	{


		// Release our exclusive access
		lock.release();
	}


}
