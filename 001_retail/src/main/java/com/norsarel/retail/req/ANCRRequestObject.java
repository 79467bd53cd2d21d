package com.norsarel.retail.req;

import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.util.ANCRPoolObject;

/** 
 * Invocation of request functions results in an object being generated which encapsulates
 * the request. The request object may then be queued for processing or processed immediately
 * with other system APIs.
 *
 * <p>
 *
 * It is the responsibility of the request processor to notify the request object that
 * the request is complete or aborted.
 * @see INCRRequestProcessor#processRequest
 * @see INCRRequestManager#addRequest
 * 
 */

public abstract class ANCRRequestObject extends ANCRPoolObject
{
	/** Request was added to request queue, but was not processed */
	public static final int																	STATUS_AWAITING_PROCESSING = 0;
	/** Request complete */
	public static final int																	STATUS_COMPLETED = 1;
	/** Request was aborted. */
	public static final int																	STATUS_ABORTED = 2;

	protected int																						nReqID;
	protected int																						nStatus;
	protected int																						nRC;
	protected INCRRequestProcessor																	reqProcessor;
	protected NCREvent																						completeEvent;

	/**
	 * reqProcessor may be null when the subclass itself implements INCRRequestProcessor;
	 * getProcessor resolves that case. nRC is never set in this class, so it stays 0 unless a
	 * subclass assigns it.
	 */
	protected ANCRRequestObject(int nReqID, INCRRequestProcessor reqProcessor)
	{
		this.nReqID = nReqID;
		this.nStatus = STATUS_AWAITING_PROCESSING;
		this.reqProcessor = reqProcessor;
		this.completeEvent = new NCREvent();
	}

	/**
	* Retrieve the request processor for this request
	* @return the request processor set in the constructor, or this object if it
	* implements INCRRequestProcessor itself.
	* @exception Exception Thrown if no valid processor was set.
	*/
	public INCRRequestProcessor getProcessor() throws Exception
	{
		// The constructor call can pass in a null request processor if the 
		// request object itself implements the INCRRequestProcessor
		// interface.
		if (reqProcessor != null)
			return reqProcessor;
		else
			// Instead, let's try to cast ourselves to an INCRRequestProcessor
			if (this instanceof INCRRequestProcessor)
				return (INCRRequestProcessor)this;
			else
				throw new Exception("No valid request processor has been assigned");
	}

	/**
	* Retrieve the request complete event for this request
	* @return the request complete event.
	*/
	public NCREvent getRequestCompleteEvent()
	{ 	
		return completeEvent;
	}

	/**
	* Retrieve the request ID for this request.
	* @return the request ID.
	*/
	public int getRequestID()
	{ 	
		return nReqID; 
	}

	/**
	* Retrieve the result code for this request.
	* @return the result code.
	*/
	public int getResultCode()
	{ 	
		return nRC; 
	}

	/**
	* Retrieve the status of this request.
	* @return the request status.
	*/
	public int getStatus()
	{ 	
		return nStatus; 
	}

	/**
	* Abort this request. This should be called from objects that e.g. are waiting in a request
	* queue to be processed and want to take them out of the queue. It just sets the request
	* status to STATUS_ABORTED, meaning there is no asynchronous notification of the termination.
	* @see #STATUS_ABORTED
	*/
	public void abortRequest()
	{
		// Status only moves forward from awaiting, to aborted or completed. Aborting a completed
		// request leaves it completed.
		if (nStatus == STATUS_AWAITING_PROCESSING)
			nStatus = STATUS_ABORTED;
	}

	/**
	* Request processors should call this method to complete a request.
	*/
	public void completeRequest()
	{
		// A request aborted while it was being processed stays aborted, so after completion
		// getStatus tells which outcome happened.
		if (nStatus == STATUS_AWAITING_PROCESSING)
			nStatus = STATUS_COMPLETED;
	}

	/**
	 * Returns the request to awaiting from any status so it can be reused. The complete event is
	 * left as it is.
	 */
	public void resetRequest()
	{
		nStatus = STATUS_AWAITING_PROCESSING;
	}
}
