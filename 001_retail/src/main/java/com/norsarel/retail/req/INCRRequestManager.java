package com.norsarel.retail.req;

import java.util.LinkedList;

/** 
 * This interface is implemented by any class which provides management functionality
 * of some sort for the request queue. The function initialize() is called when the
 * manager is started up, while terminate() is called when the request manager is
 * shutting down.		
 * 
 * @see INCRRequestProcessor
 */

public interface INCRRequestManager
{
	/**
	* This method is called to initialize the request manager.
	*/
	public void initialize();

	/**
	* This method is called to terminate the request manager.
	*/
	public void terminate();

	/**
	* This method is used by request processors to queue new requests for processing. It
	* places the request at the end of the queue.
	* @param req Pointer to the request object to queue.
	* @exception NullPointerException Thrown if req is null
	*/
	public void addRequest(ANCRRequestObject req);

	/**
	* This method is used by request processors to queue new requests for processing. 
	* @param req Pointer to the request object to queue.
	* @param bHighPriority True if the request is to be placed at the head of the request
	* queue, false if to be placed at the tail.
	* @exception NullPointerException Thrown if req is null
	*/
	public void addRequest(ANCRRequestObject req, boolean bHighPriority);

	/**
	* This method is used by request processors to queue new requests for processing. It
	* places the requests at the end of the queue.
	* @param llReqs LinkedList containing the request object(s) to queue.
	* @exception NullPointerException Thrown if llReqs is null
	*/
	public void addRequest(LinkedList llReqs);

	/**
	* This method is used by request processors to queue new requests for processing.
	* @param llReqs LinkedList containing the request object(s) to queue.
	* @param bHighPriority True if the request is to be placed at the head of the request
	* queue, false if to be placed at the tail.
	* @exception NullPointerException Thrown if llReqs is null
	*/
	public void addRequest(LinkedList llReqs, boolean bHighPriority);

	/**
	* Remove the specified request from the request manager.
	* @param req - A pointer to the request object to be aborted.
	* @see ANCRRequestObject#abortRequest
	*/
	public void abortRequest(ANCRRequestObject req);

	/**
	* Abort all requests alive within the request manager.
	* @see ANCRRequestObject#abortRequest
	*/
	public void abortRequests();
}
