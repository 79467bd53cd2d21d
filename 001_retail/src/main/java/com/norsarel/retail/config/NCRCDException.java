package com.norsarel.retail.config;

import com.norsarel.retail.system.ANCRRetailException;

/**
 * Carries a status code from INCRConfigDataConst and, if given, the exception that caused it.
 */
public class NCRCDException extends ANCRRetailException {
	/**
	 * Creates a new NCRCDException with the given status code.
	 * 
	 * @param nStatus
	 *            status code
	 */
	public NCRCDException(int nStatus) {
		super(nStatus);
	}

	/**
	 * Creates a new NCRCDException with the given status code and original
	 * exception.
	 * 
	 * @param nStatus
	 *            status code
	 * @param originalException
	 *            original exception
	 */
	public NCRCDException(int nStatus, Exception originalException) {
		super(nStatus, originalException);
	}

	/**
	 * Returns a string representation of this object.
	 * 
	 * @return a string representation of this object
	 */
	public String toString() {
		// The class name is fixed text, so a subclass still prints as NCRCDException.
		StringBuffer buf = new StringBuffer("com.norsarel.retail.config.NCRCDException: ");
		buf.append("nStatus = ").append(getStatus()).append(", ");
		buf.append("originalException = ").append(getOriginalException());
		return buf.toString();
	}
}
