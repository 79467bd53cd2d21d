package com.norsarel.retail.service;

// This class is used to transfer parameters to/from synchronous remote operations,
//      such as getting back an assigned address.
public class NCRSDProviderToken {
	// The address of the provider
	private NCRSDAddress addr;
	// The constructor is package private, so it can only be instantiated from inside this package.
	NCRSDProviderToken() {}
	/**
	 * The address is null until setAddress is called, and only code in this package can read or
	 * set it.
	 */
	NCRSDAddress getAddress() {  return addr;  }	
	void setAddress(NCRSDAddress newAddr) { addr = newAddr; }
	}
