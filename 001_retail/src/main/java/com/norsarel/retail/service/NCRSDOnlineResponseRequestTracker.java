package com.norsarel.retail.service;

import com.norsarel.retail.service.tracking.NCRSDStatusRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

/**
 * A status tracker whose response body carries, after the base status fields, the mediator's
 * protocol major and minor versions and then its address.
 */
class NCRSDOnlineResponseRequestTracker extends NCRSDStatusRequestTracker
{
    //-------------------------------------------------------------------------------------------
    //    instance data
    //-------------------------------------------------------------------------------------------
    
    // The protocol major version number
    protected byte nMajor;

    // The protocol minor version number
    protected byte nMinor;

	// The address of the mediator
	protected NCRSDAddress addr;
	
    //-------------------------------------------------------------------------------------------
    //    NCRSDOnlineResponseRequestTracker::NCRSDOnlineResponseRequestTracker() - Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Basic constructor.
	 */
	public NCRSDOnlineResponseRequestTracker(int nID)
	{
	    // The address object exists from construction, so getAddress() never returns null.
	    // parseResponse fills this instance in place.
	    super(nID);

		// Init the instance data
		addr = new NCRSDAddress();
	}

    //-------------------------------------------------------------------------------------------
    //    NCRSDOnlineResponseRequestTracker::getAddress() - Get the address of the mediator
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Get the address of the mediator.
	 *
	 *	@return				The address of the mediator.
	 */
	public NCRSDAddress getAddress()
	{


		// This returns the instance that parseResponse fills, not a copy. Changes made by the
		// caller show in this tracker.
		return addr;
	}

    //-------------------------------------------------------------------------------------------
    //    NCRSDOnlineResponseRequestTracker::getProtocolMajorVersion() - Gets the Mediator's protocol major version
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the remote Mediator's protocol major version. The protcol uses
	 *	<major version>.<minor version> numbers, in the case the major is first
	 *	and minor is second, for example "3.0" or "5.2"
	 *
	 *	@return				The protocol major version.
	 */
	public byte getProtocolMajorVersion()
	{


		// The value is 0 until a response has been parsed.
		return 	nMajor;
	}

    //-------------------------------------------------------------------------------------------
    //    NCRSDOnlineResponseRequestTracker::getProtocolMinorVersion() - Gets the protocol minor version of the Mediator
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the remote Mediator's protocol minor version. The protcol uses
	 *	<major version>.<minor version> numbers, in the case the major is first
	 *	and minor is second, for example "3.0" or "5.2"
	 *
	 *	@return				The protocol minor version.
	 */
	public byte getProtocolMinorVersion()
	{


		return 	nMinor;
	}


	//-------------------------------------------------------------------------------------------
    //    NCRSDOnlineResponseRequestTracker::parseResponse() - Parses a status message's body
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

		// Get the mediator's protocol versions
		nMajor = msgBody.getByte(nPosition);
		// Each version is a single byte and the major comes first, so a "5.2" mediator gives
		// nMajor 5 and nMinor 2. Each read advances nPosition[0], so the address must be read
		// after both version bytes.
		nMinor = msgBody.getByte(nPosition);		
        
        // Parse the address of the mediator, which follows the protocol versions
        addr.deserialize(msgBody, nPosition);
	}
}
