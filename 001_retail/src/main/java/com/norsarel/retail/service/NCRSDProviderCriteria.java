package com.norsarel.retail.service;

import com.norsarel.retail.util.NCRByteBuffer;

/**
 * Criteria used to search for a provider. Every setter keeps the strings non-null and rebuilds the
 * cached string form, so toString() stays current without doing work on each call.
 */
public class NCRSDProviderCriteria
{
    //-------------------------------------------------------------------------------------------
    //    instance data
    //-------------------------------------------------------------------------------------------
    
	// The provider's interface number
	private int nInterfaceNumber;
	
	// The provider's provider type flags
	private int nProviderType;
	
    // The provider's DCE factoroy ID
	private String sFactoryID;

	// The provider's interface
	private String sInterface;
	
	// The provider's service group name; i.e. "Test"
	private String sServiceGroup;

	// The provider's module name; i.e. "client-server"
	private String sModuleName;

	// The string representation of this object; this is generated when this object is initialized
    private String sToString;
    
	    
	//-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::NCRSDProviderCriteria() - Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Basic constructor.
	 */
	public NCRSDProviderCriteria()
	{
	    // Init the instance data
	    nProviderType = 1;
	    // Empty strings rather than null let isInitialized, getSerializedSize, equals and the
	    // string form call length() and equals() directly. The interface number starts at 0.
	    sInterface = "";
	    sServiceGroup = "";
	    sFactoryID = "";
	    sModuleName = "";
	    generateStringRepresentation();
	}


	//-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::NCRSDProviderCriteria() - Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Constructor.
	 */
	public NCRSDProviderCriteria(String newInterface,int newInterfaceNumber, int newProviderType,
								 String newServiceGroup, String newFactoryID, String newModuleName)
	{
	    // Init the instance data
	    nProviderType = newProviderType;
	    // Arguments are stored as given, without the null-to-empty mapping the setters apply.
	    // Callers must pass non-null strings because later methods call length() and equals() on
	    // them.
	    nInterfaceNumber = newInterfaceNumber;
	    sInterface = newInterface;
	    sServiceGroup = newServiceGroup;
	    sFactoryID = newFactoryID;
	    sModuleName = newModuleName;
	    // The cached string must be rebuilt after the fields are set, or toString() would return
	    // null.
	    generateStringRepresentation();
	}


	//-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::NCRSDProviderCriteria() - Copy Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Copy Constructor.
	 */
	public NCRSDProviderCriteria(NCRSDProviderCriteria aCriteria)
	{
	    // Init the instance data
	    nProviderType = aCriteria.nProviderType;
	    nInterfaceNumber = aCriteria.nInterfaceNumber;
	    sInterface = aCriteria.sInterface;
	    sServiceGroup = aCriteria.sServiceGroup;
	    sFactoryID = aCriteria.sFactoryID;
	    sModuleName = aCriteria.sModuleName;
	    // The cached string is shared rather than rebuilt, since it was built from the same field
	    // values and strings are immutable.
	    sToString = aCriteria.sToString;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::getFactoryID() - Gets the DCE factory ID
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the DCE factory ID.
	 *
	 *	@return				The DCE factory ID, or an empty string.
	 */
	public String getFactoryID()
	{


		return sFactoryID;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::getInterface() - Gets the interface name
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the interface name from this criteria object.
	 *
	 *	@return				The interface name, or an empty string.
	 */
	public String getInterface()
	{


		return sInterface;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::getInterfaceNumber() - Gets the interface number
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Get the requested interface number.
	 *
	 *	@return				The interface number.
	 */
	public int getInterfaceNumber()
	{


		return nInterfaceNumber;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::getModuleName() - Gets the module name
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the module name from this criteria object.
	 *
	 *	@return				The module name, or an empty string.
	 */
	public String getModuleName()
	{


		return sModuleName;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::getProviderType() - Gets the provider type flags
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the provider type flags from this criteria object.
	 *
	 *	@return				The provider type flags.
	 *	@see  NCRSDProviderFlags
	 */
	public int getProviderType()
	{


		return nProviderType;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::getServiceGroup() - Gets the service group name
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the service group name from this criteria object.
	 *
	 *	@return				The service group name, or an empty string.
	 */
	public String getServiceGroup()
	{


		return sServiceGroup;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::isInitialized() - Tells if the criteria is fully set to search for a provider
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Tells if the provider criteria contains the minimum information to do a search. This value
	 *	is determined by checking that an interface is set. Whether or not a provider can actually
	 *	be found is not determined, that is, there are no checks for validity of the values of the
	 *	criteria.
	 *
	 *	@return				true if the minimum information is available; false otherwise.
	 */
	public boolean isInitialized()
	{
		// The criteria is only intialized if there is an interface set
		return (sInterface.length() != 0);
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::isNetworkProviderOK() - Tells if this criteria will match network providers
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Tells if this criteria will match a provder on the network. This is true if any provider
	 *	type flag other than 1 is set.
	 *
	 *	@return				True of network providers will be the basis of a search; false otherwise.
	 */
	public boolean isNetworkProviderOK()
	{


		// Bit 1 alone means local only. For example, type 1 gives false, while 2 or 3 give true.
		return ((nProviderType & ~1) != 0);
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::isProviderTypeOK() - Checks if the identified provider type will match this criteria
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Tells if the identified provider type will match this criteria. This occurs if a bit wise
	 *	AND of the criteria's provider type and this criteria is not 0.
	 *
	 *	@param	aProviderType		The provider type flags mask in question.
	 *	@return				True of the criteria matches the flags; false otherwise.
	 *	@see  NCRSDProviderFlags
	 */
	public boolean isProviderTypeOK(int aProviderType)
	{


		// A match needs only one common bit. For example, criteria 3 with provider 2 gives 3 & 2 =
		// 2 and matches, while criteria 1 with provider 2 gives 0 and does not.
		return ((nProviderType & aProviderType) != 0);
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::setFactoryID() - Sets the DCE factory ID
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the DCE factory ID. Null values results in an empty String.
	 *
	 *	@param	aFactoryID				The DCE factory ID, which can be a null reference.
	 */
	public void setFactoryID(String aFactoryID)
	{


		// Save the new factory ID, when one is identified
		sFactoryID = (aFactoryID != null ? aFactoryID : "");
		// Every setter rebuilds the cached string so that toString() reflects the new value.
		generateStringRepresentation();
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::setInterface() - Sets the interface name
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the interface name. Null values results in an empty String.
	 *
	 *	@param	aInterface			The interface name, which can be a null reference.
	 */
	public void setInterface(String aInterface)
	{


		// Save the new interface, when one is identified
		sInterface = (aInterface != null ? aInterface : "");
		generateStringRepresentation();
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::setInterfaceNumber() - Sets the interface number
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the interface number.
	 *
	 *	@param	aInterfaceNumber	The interface number.
	 */
	public void setInterfaceNumber(int aInterfaceNumber)
	{


		nInterfaceNumber = aInterfaceNumber;
		generateStringRepresentation();
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::setModuleName() - Sets the module name
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the module name. Null values results in an empty String.
	 *
	 *	@param	aModuleName		The module name, which can be a null reference.
	 */
	public void setModuleName(String aModuleName)
	{


		// Save the new module name, when one is identified
		sModuleName = (aModuleName != null ? aModuleName : "");
		generateStringRepresentation();
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::setProviderType() - Sets the provider type flags
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the provider type flags.
	 *
	 *	@param		aProviderType	The provider type flags.
	 *	@see  NCRSDProviderFlags
	 */
	public void setProviderType(int aProviderType)
	{


		// Save the new provider type
		nProviderType = aProviderType;
		generateStringRepresentation();
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::setServiceGroup() - Sets the service group name
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the service group name. Null values results in an empty String.
	 *
	 *	@param	aServiceGroup		The group name, which can be a null reference.
	 */
	public void setServiceGroup(String aServiceGroup)
	{


		// Save the new group name, when one is identified
		sServiceGroup = (aServiceGroup != null ? aServiceGroup : "");
        generateStringRepresentation();
	}
	
    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::getSerializedSize() - Gets the the number of bytes it takes to serialize this instance
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the the number of bytes it takes to serialize the criteria members. 
	 */
	public int getSerializedSize()
	{
		// Return the total bytes required to hold the data
		return	20							// ints & lengths
				+ 2 * sInterface.length()
				+ 2 * sServiceGroup.length()
				+ 2 * sFactoryID.length()
				+ 2 * sModuleName.length();
	}

	//-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::toString() - The standard String representation method
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	The standard String representation method.
	 *
	 *	@return				The String representation of this object.
	 */
	public String toString()
	{
		// This returns the string built at the last field change. No formatting is done per call.
		return sToString;
	}

    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::serialize() - Serializes this class's members to a NCRByteBuffer
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Serializes this class's members to the NCRByteBuffer. The members are written in the following order:<br>
	 *		nProviderType, NCRByteBuffer.addInteger(int)<br>
	 *		nInterfaceNumber, NCRByteBuffer.addInteger(int)<br>
	 *		sInterface,  NCRByteBuffer.addString(String)<br>
	 *		sServiceGroup,  NCRByteBuffer.addString(String)<br>
	 *		sFactoryID,  NCRByteBuffer.addString(String)<br>
	 *		sModuleName,  NCRByteBuffer.addString(String)
	 */
	public void serialize(NCRByteBuffer aByteBuffer)
	{
		// Add the network info type to the buffer
		aByteBuffer.addInteger(this.nProviderType);

		// Add the network info interface number to the buffer
		aByteBuffer.addInteger(this.nInterfaceNumber);
		
		// Add the network info interface string to the buffer
		aByteBuffer.addString(this.sInterface);
		
		// Add the network info service group member to the buffer
		aByteBuffer.addString(this.sServiceGroup);
		
		// Add the network info factory ID to the buffer
		aByteBuffer.addString(this.sFactoryID);
		
		// Add the network info module name to the buffer
		aByteBuffer.addString(this.sModuleName);
	}
	
    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::deserialize() - Deserializes this class's members from an NCRByteBuffer
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Deserializes this class's members from an NCRByteBuffer. The members are expected to written in the following order:<br>
	 *		nProviderType, NCRByteBuffer.addInteger(int)<br>
	 *		nInterfaceNumber, NCRByteBuffer.addInteger(int)<br>
	 *		sInterface,  NCRByteBuffer.addString(String)<br>
	 *		sServiceGroup,  NCRByteBuffer.addString(String)<br>
	 *		sFactoryID,  NCRByteBuffer.addString(String)<br>
	 *		sModuleName,  NCRByteBuffer.addString(String)
	 */
	public void deserialize(NCRByteBuffer aByteBuffer, final int[]  nPosition)
	throws IllegalArgumentException, Exception
	{
		// Get the network provider type
		this.nProviderType = aByteBuffer.getInteger(nPosition);

		// Get the network info interface number 
		this.nInterfaceNumber = aByteBuffer.getInteger(nPosition);
		
		// Get the network info interface string 
		try {
			// A string that fails to read becomes empty and deserialization continues. The next
			// read starts wherever nPosition stands after the failed call. Failures in the two
			// integers above are not caught and propagate.
			this.sInterface = aByteBuffer.getString(nPosition);
		}
		catch (Exception e)
		{
			// Empty rather than null keeps the non-null rule the other methods rely on.
			this.sInterface = "";
		}
		
		// Get the network info service group string 
		try {
			this.sServiceGroup = aByteBuffer.getString(nPosition);
		}
		catch (Exception e)
		{
			this.sServiceGroup = "";
		}
		
		// Get the network info factory ID string 
		try {
			this.sFactoryID = aByteBuffer.getString(nPosition);
		}
		catch (Exception e)
		{
			this.sFactoryID = "";
		}
		
		// Get the network info module name string 
		try {
			this.sModuleName = aByteBuffer.getString(nPosition);
		}
		catch (Exception e)
		{
			this.sModuleName = "";
		}
		// Now generate the toString()
		generateStringRepresentation();
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::equals() - Tests for equivalency between objects
    //-------------------------------------------------------------------------------------------

	/**
	 *	Equivalent criteria means interface, interface number, service group name, module
	 *	name and factory ID are equal and the criteria's provider type and this
	 *	criteria's provider type have some value in common. 
	 */
	public boolean equals(Object anObj)
	{
		// A null argument fails the instanceof test, so the result is false.
		boolean returnValue = false;

		if (anObj instanceof NCRSDProviderCriteria)
		{
            NCRSDProviderCriteria anotherCriteria = (NCRSDProviderCriteria)anObj;			
		    // The provider types need only share a bit, not be equal. For example, types 1 and 3
		    // compare equal, while 1 and 2 do not. All four strings must match exactly and are
		    // case sensitive.
		    returnValue = ((nProviderType & anotherCriteria.nProviderType) != 0
		    			   && nInterfaceNumber == anotherCriteria.nInterfaceNumber
		    			   && sInterface.equals(anotherCriteria.sInterface)
                           && sServiceGroup.equals(anotherCriteria.sServiceGroup)
                           && sFactoryID.equals(anotherCriteria.sFactoryID)
                           && sModuleName.equals(anotherCriteria.sModuleName));
		}

		return returnValue;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::hashCode() - Gets a hash code consistent with equals()
    //-------------------------------------------------------------------------------------------

	/**
	 *	The provider type is left out because equals() only needs the types to share a bit.
	 */
	public int hashCode()
	{
		int result = nInterfaceNumber;
		result = 31 * result + sInterface.hashCode();
		result = 31 * result + sServiceGroup.hashCode();
		result = 31 * result + sFactoryID.hashCode();
		result = 31 * result + sModuleName.hashCode();
		return result;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderCriteria::generateStringRepresentation() - Generates the String representation of this object
    //-------------------------------------------------------------------------------------------

	/**
	 *	The String representation is:<br>
	 *		"{I:"interface"[ #], G:"group", F:"fact ID", M:"mod name", T:#}<br>
	 *	Note: T is in uppercase hex.
	 */
	private void generateStringRepresentation()
	{
	    // Interface "Pay", number 2, group "Test", empty factory and module, and type 10 give
	    // {I:"Pay"[2], G:"Test", F:"", M:"", T:A}. The type is shown in uppercase hex.
	    sToString = (new StringBuffer("{I:\"")).append(sInterface).append("\"[")
                    .append(nInterfaceNumber).append("], G:\"")
                    .append(sServiceGroup).append("\", F:\"")
                    .append(sFactoryID).append("\", M:\"")
                    .append(sModuleName).append("\", T:")
                    .append(Integer.toHexString(nProviderType).toUpperCase()).append("}")
                    .toString();
	}
}
