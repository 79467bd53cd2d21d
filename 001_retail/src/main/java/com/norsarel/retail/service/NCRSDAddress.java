/*
 * Value type for a four-part Service Discovery address made of provider, SD, target and client
 * IDs. Every change to the IDs regenerates a cached hex string, so toString is only a field read.
 * Both serialize forms and deserialize move the four ints in the same fixed order, 16 bytes in
 * all. equals and hashCode depend only on the four IDs, so an address works as a hash key as long
 * as it is not changed while stored.
 */
package com.norsarel.retail.service;

import com.norsarel.retail.util.NCRByteBuffer;

public class         NCRSDAddress
{
	private int nSDProviderID;
	private int nSDID;
	private int nTargetID;
	private int nClientID;
	/**
	 * Cached text form, kept in step with the IDs by the no-argument constructor, every setter,
	 * clear and deserialize.
	 */
	String       sRep;
	
	public NCRSDAddress()
	{
		nSDProviderID = 0;
        nSDID         = 0;
        nTargetID     = 0;
        nClientID     = 0;
		
		generateStringRepresentation();
	}
	
	public NCRSDAddress(NCRSDAddress  refObjectToCopy)
	{
		nSDProviderID = refObjectToCopy.nSDProviderID;
        nSDID         = refObjectToCopy.nSDID;
        nTargetID     = refObjectToCopy.nTargetID;
        nClientID     = refObjectToCopy.nClientID;
		
		// Sharing the String is enough because Strings are immutable and the copied IDs produce
		// the same text, so nothing needs regenerating.
		sRep = refObjectToCopy.sRep;
	}

	
	public  int   getSDProviderID()
	{
		return nSDProviderID;
	}
   
	public  int   getSDID()
	{
		return nSDID;
	}

	public  int   getTargetID()
	{
		return nTargetID;
	}

	public  int   getClientID()
	{
		return nClientID;
	}

	public void   setSDProviderID(int  nNewSDProviderID)
	{
		nSDProviderID = nNewSDProviderID;
		generateStringRepresentation();
	}

	public void   setSDID(int  nNewSDID)
	{
		nSDID = nNewSDID;
		generateStringRepresentation();
	}

	public void   setTargetID(int  nNewTargetID)
	{
		nTargetID = nNewTargetID;
		generateStringRepresentation();
	}

	public void   setClientID(int  nNewClientID)
	{
		nClientID = nNewClientID;
		generateStringRepresentation();
	}

	/**
	 * Four ints at 4 bytes each gives 16, which must match what both serialize methods write.
	 */
	public static final int   getSerializedSize()
	{
		return 4 * 4;
	}
	
	// Appends the address to the buffer
    public void                 serialize(NCRByteBuffer buffer)
    {
        buffer.addInteger(nSDProviderID);
        buffer.addInteger(nSDID);
        buffer.addInteger(nTargetID);
        buffer.addInteger(nClientID);
    }

	// Sets the data into the buffer at pOffset[0] without any length checking
	// and advances pOffset[0] past the written address.
    public void          serialize(NCRByteBuffer buffer, int[] pOffset)
    {
        // Example: with pOffset[0] = 8 the IDs go to bytes 8 to 23 and pOffset[0] ends at 24,
        // ready for the next field.
        int offset = pOffset[0];
        
        buffer.setInteger(offset, nSDProviderID);
        offset += 4;
        buffer.setInteger(offset, nSDID);
        offset += 4;
        buffer.setInteger(offset, nTargetID);
        offset += 4;
        buffer.setInteger(offset, nClientID);
        offset += 4;
        
        pOffset[0] = offset;
    }

    public void          deserialize(NCRByteBuffer buffer, int[] pOffset) throws IllegalArgumentException, Exception
    {
        // The read order must mirror serialize (provider, SD, target, client) or the IDs land in
        // the wrong fields.
        nSDProviderID = buffer.getInteger(pOffset);
        nSDID         = buffer.getInteger(pOffset);
        nTargetID     = buffer.getInteger(pOffset);
        nClientID     = buffer.getInteger(pOffset);

		generateStringRepresentation();        
    }

	public void                  clear()
	{
		nSDProviderID = 0;
        nSDID         = 0;
        nTargetID     = 0;
        nClientID     = 0;
    
		generateStringRepresentation();
    }
    
	public String toString()
	{
		return sRep;
	}

	public int hashCode()
	{
		// Equal addresses always give equal sums, as equals requires; distinct ones can collide,
		// e.g. {1-0-0-0} and {0-1-0-0} both hash to 1, and overflow simply wraps.
		return nSDProviderID + nSDID + nTargetID + nClientID;
	}

	public boolean  equals(Object obj)
	{	return (obj instanceof NCRSDAddress) &&
			       nSDProviderID == ((NCRSDAddress) obj).nSDProviderID &&
			       nSDID         == ((NCRSDAddress) obj).nSDID &&
			       nTargetID     == ((NCRSDAddress) obj).nTargetID &&
			       nClientID     == ((NCRSDAddress) obj).nClientID;
	}
	
	private void generateStringRepresentation()
	{
		// Example: provider 255, SD 1, target 0, client 16 gives "{FF-1-0-10}"; a negative ID such
		// as -1 appears as FFFFFFFF.
		sRep = new StringBuffer().append("{").append(Integer.toHexString(nSDProviderID).toUpperCase())
                                 .append("-").append(Integer.toHexString(nSDID).toUpperCase())
                                 .append("-").append(Integer.toHexString(nTargetID).toUpperCase())
                                 .append("-").append(Integer.toHexString(nClientID).toUpperCase()).append("}").toString();
	}
}
