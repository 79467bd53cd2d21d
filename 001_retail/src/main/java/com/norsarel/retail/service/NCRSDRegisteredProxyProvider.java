package com.norsarel.retail.service;

/**
 * A registered proxy provider with its address, listener, capability flags and its own request
 * list. The list is created once in the constructor and has no setter, so it stays the same
 * instance for the life of the object.
 */
class NCRSDRegisteredProxyProvider
{
    //-------------------------------------------------------------------------------------------
    //    instance data
    //-------------------------------------------------------------------------------------------
    
	// The address of the mediator
	private NCRSDAddress addr;
	
	// The registered listener object
	private INCRSDNotificationReceptor listener;
	
	// The flags that indicates this provider's properties and capabilities
	private int nFlags;
	
	// The list of requests to be serviced by this provider
	private NCRSDMessageRequestList reqList;

    //-------------------------------------------------------------------------------------------
    //    NCRSDRegisteredProxyProvider::NCRSDRegisteredProxyProvider() - Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Basic constructor.
	 */
	public NCRSDRegisteredProxyProvider(NCRSDAddress anAddr,
	        							INCRSDNotificationReceptor aListener,
										int aFlags)
	{
	    // Init the instance data
	    addr = anAddr;
	    // The listener and flags are stored as given, and no check is made for a null listener.
	    listener = aListener;
	    nFlags = aFlags;

	    // Create the request list
	    reqList = new NCRSDMessageRequestList();
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDRegisteredProxyProvider::getAddress() - Gets the provider address
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the address that this object represents.
	 *
	 *	@return				The provider address.
	 */
	public NCRSDAddress getAddress()
	{


		// This returns the held reference. setAddress may replace it later, so callers should not
		// cache it across a re-registration.
		return addr;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDRegisteredProxyProvider::getFlags() - Gets the provider capability flags
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the flags for this provider, which indicate properties or capabilities of the
	 *	provider.
	 *
	 *	@return				The provider flags.
	 */
	public int getFlags()
	{


		// The flags are fixed at construction because no setter exists for them.
		return nFlags;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDRegisteredProxyProvider::getListener() - Gets the a registered notification listener
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets a reference to a object implementing INCRSDNotificationReceptor, which will receive
	 *	messages received from the provider.
	 *
	 *	@return				The message listener.
	 * 	@see				INCRSDNotificationReceptor
	 */
	public INCRSDNotificationReceptor getListener()
	{


		return listener;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDRegisteredProxyProvider::getRequestList() - Gets the a provider's request list
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets a reference to the list of requests to process for this provider.
	 *
	 *	@return				The request list.
	 * 	@see				NCRSDMessageRequestList
	 */
	public NCRSDMessageRequestList getRequestList()
	{


		// This always returns the same list. Producers must take its exclusive access before
		// adding requests, and a NCRSDMessageRequestThread drains it.
		return reqList;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDRegisteredProxyProvider::setAddress() - Sets the provider address
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the address that this object represents.
	 *
	 *	@param	newAddr		The provider address.
	 */
	public void setAddress(NCRSDAddress newAddr)
	{


		// Replacing the address leaves the request list and listener untouched, so queued requests
		// stay with this provider.
		addr = newAddr;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDRegisteredProxyProvider::setListener() - Sets the a registered notification listener
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets a reference to a object implementing INCRSDNotificationReceptor, which will receive
	 *	messages received from the provider.
	 *
	 * 	@param	newListener	The new listener to be used for future callbacks.
	 * 	@see				INCRSDNotificationReceptor
	 */
	public void setListener(INCRSDNotificationReceptor newListener)
	{


		// Only later callbacks use the new listener.
		listener = newListener;
	}
}
