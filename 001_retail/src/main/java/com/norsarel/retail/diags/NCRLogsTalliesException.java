package com.norsarel.retail.diags;

/**
 * Carries a status from INCRLogsTalliesConst (1 failure, 3 proxy not available, 4 logs and 5
 * tallies not supported, 9 invalid parameter). It is unchecked, so a catch of NCRSDException
 * around a send does not swallow it and it always reaches the caller.
 */
public class NCRLogsTalliesException extends RuntimeException
{
	private int nStatus;

	public NCRLogsTalliesException( int nStatus )
	{
		super( "nStatus = " + nStatus );
		this.nStatus = nStatus;
	}

	public int getStatus()
	{
		return nStatus;
	}
}
