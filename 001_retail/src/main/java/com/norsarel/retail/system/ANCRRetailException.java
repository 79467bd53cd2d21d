package com.norsarel.retail.system;

public abstract class ANCRRetailException extends Exception
{
	private int nStatus;  // Status value
	private Exception originalException; // For layered exceptions.
	
	/**
	 * No original exception is kept here, so getOriginalException returns null and toString prints
	 * "null" for it.
	 */
	protected ANCRRetailException(int nStatus)
	{
		this.nStatus = nStatus;
	}
	
	/**
	* Create an exception with a status and original exception.
	*/
	public ANCRRetailException (int nStatus, Exception originalException)
	{
		this.nStatus = nStatus;
		this.originalException = originalException;
	}
	
	/**
	* Gets the status information regarding the error.
	*/
	public int getStatus()
	{
		return nStatus;
	}
	
	/**
	* May reference an original exception
	*/
	public Exception getOriginalException()
	{
		return originalException;
	}
	
	/**
	* To String method.
	*/
	public String toString()
	{
		// The text carries the status number and the original exception's own toString.
		return new StringBuffer()
			.append("com.norsarel.retail.config.ANCRRetailException: ")
			.append("nStatus = ").append(nStatus)
			.append(", originalException = ").append(originalException)
			.toString();
	}
}
