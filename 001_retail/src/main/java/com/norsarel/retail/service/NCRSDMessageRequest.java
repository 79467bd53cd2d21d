package com.norsarel.retail.service;

import com.norsarel.retail.req.ANCRRequestObject;
import com.norsarel.retail.req.INCRRequestProcessor;
import com.norsarel.retail.util.NCRByteBuffer;

/**
 * A pooled request that is its own processor: processRequest works on this object's type, handler
 * and buffer and ignores the object argument. It is meant to be run once per fill, since
 * processing clears the handler and buffer.
 */
public class NCRSDMessageRequest extends ANCRRequestObject
    implements INCRRequestProcessor
{
    /**
     * The type values must stay contiguous because setType accepts only the range TYPE_TRANSMIT to
     * TYPE_RECEIVE. A new type needs that check and the switch in processRequest widened together.
     */
    public static final byte TYPE_TRANSMIT = 0;
    public static final byte TYPE_RECEIVE = 1;

    //-------------------------------------------------------------------------------------------
    //    instance data
    //-------------------------------------------------------------------------------------------
    
	// The request helper object used to process requests of this type
    private INCRSDRequestHelper reqHelper;
    
	// The request type
	private byte nType;
	
	// The target handler reference
	private ANCRSDInternalConnectionHandler handler;
	
	// The message data buffer
	private NCRByteBuffer msgBuf;



    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequest::NCRSDMessageRequest() - Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Basic constructor.
	 */
	public NCRSDMessageRequest(INCRSDRequestHelper aReqHelper)
	{
	    // The helper is not handed to the base class; it is kept in reqHelper for processRequest.
	    super(0, null);
	    
	    // Init the instance data
	    nType = TYPE_TRANSMIT;
	    
	    // Save the helper
	    reqHelper = aReqHelper;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequest::getHandler() - Gets the request message target handler
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the request message target handler.
	 *
	 *	@return				The target handler.
	 */
	public ANCRSDInternalConnectionHandler getHandler()
	{


		return handler;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequest::getMessageBuffer() - Gets the request message target buffer
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the request message buffer.
	 *
	 *	@return				The target buffer.
	 */
	public NCRByteBuffer getMessageBuffer()
	{


		return msgBuf;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequest::getType() - Gets the request message type value
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the request's message type.
	 *
	 *	@return				The request type.
	 */
	public byte getType()
	{


		return nType;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequest::setHandler() - Sets the request message target handler
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the request message target handler. The handler is cleared again once the request
	 *	has been processed.
	 *
	 *	@param	newHandler	The target handler.
	 */
	public void setHandler(ANCRSDInternalConnectionHandler newHandler)
	{


		handler = newHandler;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequest::setMessageBuffer() - Sets the request message target buffer
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the request message buffer. A reference to the buffer is held by this object and
	 *	will be automatically released during processing.
	 *
	 *	@param	newMsgBuf	The target buffer, with a reference attached.
	 */
	public void setMessageBuffer(NCRByteBuffer newMsgBuf)
	{


		msgBuf = newMsgBuf;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequest::setType() - Sets the request message type value
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the request message type. The message type controls the processing applied when the
	 *	object is processed. Only a value in the inclusive range TYPE_TRANSMIT to TYPE_RECEIVE
	 *	is valid.
	 *
	 *	@param	newType		The type for this object, if valid.
	 */
	public void setType(byte newType)
	{


		// An out-of-range value is ignored without any trace, so the previous type stays. For
		// example, setType((byte)2) on a new object leaves TYPE_TRANSMIT.
		if (newType >= TYPE_TRANSMIT && newType <= TYPE_RECEIVE)
		{
		    // Set the new type
			nType = newType;
		}
	}

	//-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequest::preProcessRequest() - Performs processor work before processing
    //-------------------------------------------------------------------------------------------
	/**
	 *	Perform any work needed before the object is processed.
	 *	@param object The request object associated with this request.
	 */
	public void preProcessRequest(ANCRRequestObject object)
	{
		// No pre processing needed
	}

    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequest::processRequest() - Performs a unit of processing
    //-------------------------------------------------------------------------------------------
	/**
	 *	Implements the main body of work for this request.
	 *
	 *	@param	object	The request object associated with this request.
	 */
	public void processRequest(ANCRRequestObject object)
	{
		// With no helper nothing is dispatched, and the handler and buffer are kept as they are.
		// The buffer reference taken by setMessageBuffer is then not released here.
		if (this.reqHelper != null)
	    {
	        // Call the proper method based on the processing type
	        switch (nType)
	        {
                // Receive and transmit pass the same handler and buffer and differ only in the
                // helper method called.
                case TYPE_RECEIVE:
        			reqHelper.processMessageReceived(this.handler, this.msgBuf);
                    break;
        
                case TYPE_TRANSMIT:
        			reqHelper.processTransmitMessage(this.handler, this.msgBuf);
                    break;
        
                default:
                    // Do nothing
                    break;
        	}
            // The target is cleared after the helper returns, so a pooled object reused later
            // cannot point at the previous handler.
            setHandler(null);
		    if (msgBuf != null)
		    {
    		    // Release the reference to the message buffer's memory
    			msgBuf.releaseRef();
    			// Nulling the field after releaseRef means a second processRequest call cannot
    			// release the same buffer reference twice.
    			msgBuf = null;
		    }
	    }
	}

	//-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequest::postProcessRequest() - Performs processor work after processing
    //-------------------------------------------------------------------------------------------
	/**
	 *	Perform any work needed after the object is processed.
	 *	@param	object	The request object associated with this request.
	 */
	public void postProcessRequest(ANCRRequestObject object)
	{
		// No post processing needed
	}

}
