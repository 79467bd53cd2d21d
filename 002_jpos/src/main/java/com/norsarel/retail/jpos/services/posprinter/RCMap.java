package com.norsarel.retail.jpos.services.posprinter;

import jpos.JposConst;

/**
 * Maps result codes to their map entries.
 */
class RCMap
{
	/**
	 * Create an instance of this class
	 * @param entries The list of entries in this map
	 */
	public RCMap(RCMapEntry[] entries)
	{
		this.entries = entries;
	}
	
	/**
	 * Looks up an entry in the table.
	 * @param resultCode The result code to lookup.
	 * @return The requested map entry, or the default entry if the result code
	 * was not found.  If the result code was JPOS_SUCCESS (or 0) then null 
	 * entry is returned.
	 */
	public RCMapEntry lookupRC(int resultCode)
	{
		RCMapEntry rc = null;
		// A result code of 0 returns null without scanning the entries.
		if(resultCode != 0)
		{
			// The scan does not stop at a match, so when result codes repeat, the last matching
			// entry wins.
			for(int i = 0; i < entries.length; i++)
			{
				if(entries[i].getResultCode() == resultCode)
					rc = entries[i];
			}
			if(rc == null)
				rc = defaultEntry;
		}
		return rc;
	}
	
	//Data
	private RCMapEntry[] entries;
	/**
	 * Returned for any unknown non-zero code. Its extended code is 0, not -1, so
	 * getErrorCodeExtended returns 0 rather than the result code.
	 */
	private static final RCMapEntry defaultEntry = new RCMapEntry(-1,
		JposConst.JPOS_E_FAILURE, 0,
		2, "GeneralFailure");
}
