package com.norsarel.retail.jpos.services;

import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.ArrayList;
import java.util.HashMap;

/** This class tracks requests whose response is a status followed by a number of maps */
public class NCRSDStatusMapRequestTracker extends NCRSDRequestTracker
{

	/** Status code of the request - default error is unknown */
	protected int nStatus = 111;
	
	/** Number of maps we are expecting to receive for this request. */
	protected int nNumMaps;
	
	/** Array contains HashMaps related to the request */
	protected ArrayList<HashMap> responseMaps;
	
	
	
	/** Constructs a NCRSDStatusMapRequestTracker object 
	 *  @param nRequestIdentifier The request identifier for this request.
	 *  @param nNumOfResultMaps The number of maps this object should send back.
	 */
	public NCRSDStatusMapRequestTracker( int nRequestIdentifier, int nNumOfResultMaps)
	{
		super(nRequestIdentifier);
		
		// make sure that, at the minimum, we do one HashMap
		if( nNumOfResultMaps <= 0 )
			nNumOfResultMaps = 1;
		
		// Counts of zero or less become 1, so map 0 always exists.
		nNumMaps = nNumOfResultMaps;
		responseMaps = new ArrayList<HashMap>();
		
		// The maps are created once and reused; parsing clears them instead of replacing them, so
		// a map a caller holds is emptied by the next parse.
		for( int i = 0; i < nNumMaps; ++i )
			responseMaps.add( new HashMap() );
	}


	/** Get a requested map */
	public HashMap getMap( int nMapNumber)
	{
		HashMap mapResult = null;
		
		// Returns null unless the last parse succeeded; a negative index throws from ArrayList.
		if( nStatus == 0 && nMapNumber < nNumMaps )
			mapResult = responseMaps.get( nMapNumber );
		
		return mapResult;
	}
	
	
	/** Get the status of this tracker */
	public int getStatus()
	{
		return nStatus;
	}
	
	
	
	
	/** Parses a response buffer 
	 * @param buffer The buffer we are pulling the response from 
	 * @param nOffset The offset stored in a single element array.  Updated to reflect 
	 * the current location in the buffer after we extract the response.
	 */
	public void parseResponse(NCRByteBuffer buffer, int[] nOffset) throws Exception
	{
		int nNumParms = 0;
		String szName;
		String szValue;
		HashMap mapCurrentMap;
		
		
		// clear current contents - just in case
		clearMaps();
		
		try
		{
			// find out if the response was successful 
			nStatus = buffer.getInteger( nOffset );
	
			
			// if it was successful, parse the parameters
			if( nStatus == 0)
			{
				// A success response must carry exactly nNumMaps blocks, each a count followed by
				// that many name/value strings; a repeated name keeps its last value.
				for( int i = 0; i< nNumMaps; ++i )
				{
					mapCurrentMap = responseMaps.get(i);
					
					// get the  parameter count in the current map
					nNumParms = buffer.getInteger( nOffset );
										
					// parse the current map
					for( int n = 0; n < nNumParms; ++n )
					{
						szName	= buffer.getString(nOffset );
						szValue	= buffer.getString(nOffset );
						mapCurrentMap.put(szName, szValue);
					}
				}
				
				// set up response only on success
				nStatus = 0;
			}
		}
		catch (Exception e)
		{
			// reset object to error state
			clearMaps();
			// Any parse failure leaves every map empty and getMap returning null; nOffset stays
			// wherever reading stopped.
			nStatus = 111;
		}
	}
	
	
	
	/** Loops through all maps and clears out the contents */
	private void clearMaps()
	{
		for( int i = 0; i < nNumMaps; ++i )
		{
			responseMaps.get( i ).clear();
		}
	}


}
