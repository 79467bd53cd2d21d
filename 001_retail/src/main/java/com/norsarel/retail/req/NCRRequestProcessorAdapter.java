package com.norsarel.retail.req;

/** 
 * The NCRRequestProcessorAdapter is a class which provides empty method implementations
 * for implementers of request processors.
 *
 * @see INCRRequestProcessor
 */
public class NCRRequestProcessorAdapter implements INCRRequestProcessor
{
	/**
	* This method is called before a request is actually processed. Any tasks that need to be 
	* performed in the requester's thread context should be done here.
	*/
	public void preProcessRequest(ANCRRequestObject req)
	{
	}

	/**
	* This method is called to process the request. In this method the processor should
	* perform all processing needed to service the request.
	*/
	public void processRequest(ANCRRequestObject req)
	{
	}

	/**
	* This method is called to post process the request. In this method the processor
	* should perform all post-processing of the request in the requester's execution context.
	*/
	public void postProcessRequest(ANCRRequestObject req)
	{
	}
}
