package com.norsarel.retail.service;

import com.norsarel.retail.service.tracking.NCRSDStatusRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

/**
 * A status tracker whose response body carries the base status fields followed directly by the
 * mediator's address.
 */
class NCRSDStatusAddressResponseRequestTracker extends NCRSDStatusRequestTracker
{
    //-------------------------------------------------------------------------------------------
    //    instance data
    //-------------------------------------------------------------------------------------------
    
	// The address of the mediator
	protected NCRSDAddress addr;


    //-------------------------------------------------------------------------------------------
    //    NCRSDStatusAddressResponseRequestTracker::NCRSDStatusAddressResponseRequestTracker() - Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Basic constructor.
	 *
	 *	@param	nID			The tracker's unique ID value.
	 */
	public NCRSDStatusAddressResponseRequestTracker(int nID)
	{
	    // The address object is created here, so getAddress() never returns null even before a
	    // response is parsed.
	    super(nID);

		// Init the instance data
		addr = new NCRSDAddress();
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDStatusAddressResponseRequestTracker::getAddress() - Get the address of the mediator
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Get the address of the mediator.
	 *
	 *	@return				The address of the mediator.
	 */
	public NCRSDAddress getAddress()
	{


		// This returns the instance parseResponse deserializes into, not a copy.
		return addr;
	}


	//-------------------------------------------------------------------------------------------
    //    NCRSDStatusAddressResponseRequestTracker::parseResponse() - Parses a status message's body
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Parse the response information from the response message identified. The response data
	 *	is written back to the instance data for later use. The base implementation parses out the
	 *	response's status value.
	 *
	 *	@param	msgBody		The response's message body data.
	 *	@param	nPosition	The offset of the response's body in the buffer. This value is
	 *						advanced as data is consumed.
	 *	@throws	Exception	when there is a problem parsing the data.
	 */
	public void parseResponse(NCRByteBuffer msgBody, int[] nPosition)
		throws Exception
	{
	    // Parse out the response information
	    super.parseResponse(msgBody, nPosition);

	    // Parse out the Address
	    addr.deserialize(msgBody, nPosition);
	}
}
