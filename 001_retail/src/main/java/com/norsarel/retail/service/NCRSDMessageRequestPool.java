package com.norsarel.retail.service;

import com.norsarel.retail.util.ANCRObjectPool;
import com.norsarel.retail.util.ANCRPoolObject;

/**
 * A pool of message request objects. Every object created by this pool gets the helper this pool
 * held at the moment of creation.
 */
public class NCRSDMessageRequestPool extends ANCRObjectPool
{
	//-------------------------------------------------------------------------------------------
    //    instance data
    //-------------------------------------------------------------------------------------------

    private INCRSDRequestHelper reqHelper;

    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestPool::NCRSDMessageRequestPool() - Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Basic constructor.
	 */
	public NCRSDMessageRequestPool()
	{
	    super(4);
	}


	/**
	 * The helper is copied into each request by its constructor. Objects created before this call
	 * keep the helper they were given, which is null if none was set yet.
	 */
	public void setRequestHelper(INCRSDRequestHelper aReqHelper)
	{
		this.reqHelper = aReqHelper;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestPool::createObject() - Creates an object of the pool's type
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Creates a new object and returns its reference.
	 *
	 *	@return				The address of a newly created object.
	 */
	protected ANCRPoolObject createObject()
    {


		// Each new request starts with type TRANSMIT and no handler or buffer.
		return (new NCRSDMessageRequest(this.reqHelper));
	}

}
