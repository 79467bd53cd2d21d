/*
 * Reports a module loader failure as one of the four status codes below, optionally with the
 * exception that caused it.
 */
package com.norsarel.retail.system;

public class NCRModuleLoaderException extends ANCRRetailException {

	// public status codes
	public static final int STATUS_INVALID_PARAMETER = 0;
	public static final int STATUS_FACTORY_NOT_FOUND = 1;
	public static final int STATUS_UNABLE_TO_CREATE_FACTORY = 2;
	public static final int STATUS_UNABLE_TO_CREATE_INTERFACE = 3;


	// constructor
	public NCRModuleLoaderException(int nStatus) {
		super(nStatus);
	}

	/**
	 * The cause is kept by the base class and shown by toString as originalException.
	 */
	public NCRModuleLoaderException(int nStatus, Exception e) {
		super(nStatus, e);
	}

	@Override
	public String toString() {
		return("com.norsarel.retail.systemfig.NCRModuleLoaderException: " +
			"nStatus = " + this.getStatus() + ", " +
			"originalException = " + this.getOriginalException());
	}
}
