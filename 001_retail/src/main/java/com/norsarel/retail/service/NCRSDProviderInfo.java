package com.norsarel.retail.service;

import com.norsarel.retail.util.NCRByteBuffer;

/**
 * Describes one provider: service name, interface number, type flags, group and module. It is
 * compared with a NCRSDProviderCriteria, whose interface name is matched against this object's
 * service name.
 */
public class NCRSDProviderInfo
{
    //-------------------------------------------------------------------------------------------
    //    instance data
    //-------------------------------------------------------------------------------------------
    
	// The provider's interface number
	private int nInterface;
	
	// The provider's provider type flags
	private int nProviderType;
	
	// The provider's service name; i.e. ISD service
	private String sService;

	// The provider's service group name; i.e. "Test"
	private String sGroup;

	// The provider's module name; i.e. "client-server"
	private String sModuleName;

	// The string representation of this object; this is generated when this object is initialized
    private String sToString;
    
	    
	//-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::NCRSDProviderInfo() - Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Basic constructor.
	 */
	public NCRSDProviderInfo()
	{
	    // Init the instance data
	    nProviderType = 1;
	    // The defaults match NCRSDProviderCriteria's: type 1, empty strings and interface number
	    // 0.
	    sService = "";
	    sGroup = "";
	    sModuleName = "";
	    generateStringRepresentation();
	}


	//-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::NCRSDProviderInfo() - Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Constructor.
	 */
	public NCRSDProviderInfo(String aService, int aInterface, int aProviderType,
	                         String aGroup, String aModuleName)
	{
	    // Init the instance data
	    nProviderType = aProviderType;
	    // Arguments are stored as given, with no null-to-empty mapping. Callers must pass non-null
	    // strings because length() and equals() are called on them later.
	    sService = aService;
	    sGroup = aGroup;
	    nInterface = aInterface;
	    sModuleName = aModuleName;
	    generateStringRepresentation();
	}


	//-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::NCRSDProviderInfo() - Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Constructor. The connection info values are not stored.
	 */
	public NCRSDProviderInfo(String aService,
							 ANCRSDBaseConnectionInfo aLocalConnectionInfo,
							 ANCRSDBaseConnectionInfo aNetworkConnectionInfo,
							 String aGroup,
	                         int aInterface,
							 String aModuleName)
	{
	    // Init the instance data
	    nProviderType = 1;
	    // The two connection info arguments are accepted but not kept, and the type is fixed at 1
	    // whatever the caller intends.
	    sService = aService;
	    sGroup = aGroup;
	    nInterface = aInterface;
	    sModuleName = aModuleName;
	    generateStringRepresentation();
	}


	//-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::NCRSDProviderInfo() - Copy Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Copy Constructor.
	 */
	public NCRSDProviderInfo(NCRSDProviderInfo aProvider)
	{
	    // Init the instance data
	    nProviderType = aProvider.nProviderType;
	    sService = aProvider.sService;
	    sGroup = aProvider.sGroup;
	    nInterface = aProvider.nInterface;
	    sModuleName = aProvider.sModuleName;
	    // The cached string is shared, since the copied fields are the ones it was built from.
	    sToString = aProvider.sToString;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::getInterfaceNumber() - Gets the interface number
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Get the requested interface number.
	 *
	 *	@return				The interface number.
	 */
	public int getInterfaceNumber()
	{


		return nInterface;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::getLocalConnectionInfo() - Gets the local connection info
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the local connection info from this object. The info is not stored, so this
	 *	always returns null.
	 *
	 *	@return				null.
	 */
	public ANCRSDBaseConnectionInfo getLocalConnectionInfo()
	{


	    // This is always null, because the constructor and setter do not store the connection
	    // info.
	    return null;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::getModuleName() - Gets the module name
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the module name from this object.
	 *
	 *	@return				The module name, or an empty string.
	 */
	public String getModuleName()
	{


		return sModuleName;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::getNetworkConnectionInfo() - Gets the network connection info
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the network connection info from this object. The info is not stored, so this
	 *	always returns null.
	 *
	 *	@return				null.
	 */
	public ANCRSDBaseConnectionInfo getNetworkConnectionInfo()
	{


	    // This is always null, for the same reason as the local connection info.
	    return null;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::getProviderType() - Gets the provider type flags
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the provider type flags from this object.
	 *
	 *	@return				The provider type flags.
	 *	@see  NCRSDProviderFlags
	 */
	public int getProviderType()
	{


		return nProviderType;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::getService() - Gets the service name
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the service name from this object.
	 *
	 *	@return				The service name, or an empty string.
	 */
	public String getService()
	{


		// This is never null when set through setService or the basic constructor.
		return sService;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::getServiceGroup() - Gets the service group name
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the service group name from this object.
	 *
	 *	@return				The service group name, or an empty string.
	 */
	public String getServiceGroup()
	{


		return sGroup;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::isInitialized() - Tells if the info is fully set to search for a provider
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Tells if the provider info contains the minimum information to do a search. This value
	 *	is determined by checking that the service name is not an empty value. Whether or not
	 *	a provider can actually be found is not determined, that is, there are no checks for
	 *	validity of the values of the info.
	 *
	 *	@return				true if the minimum information is available; false otherwise.
	 */
	public boolean isInitialized()
	{
		// The info is only intialized if there is a service name set
		return sService.length() != 0;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::isNetworkProvider() - Tells if this info identifies a network provider
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Tells if this info identifies a provider on the network. This is true if any provider
	 *	type flag other than 1 is set.
	 *
	 *	@return				True if this is a network provider; false otherwise.
	 */
	public boolean isNetworkProvider()
	{


		// This follows the same rule as NCRSDProviderCriteria.isNetworkProviderOK(): type 1 gives
		// false, and 2 or 6 give true.
		return ((nProviderType & ~1) != 0);
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::setInterfaceNumber() - Sets the interface number
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the interface number.
	 *
	 *	@param	aInterfaceNumber	The interface number.
	 */
	public void setInterfaceNumber(int aInterfaceNumber)
	{


		nInterface = aInterfaceNumber;
		// The string form includes the interface number, so it is rebuilt here as well.
		generateStringRepresentation();
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::setLocalConnectionInfo() - Sets the local connection info
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the local connection info. The info is not stored, so this has no effect.
	 *
	 *	@param	aLocalConnectionInfo		The local connection info, which can be a null reference.
	 */
	public void setLocalConnectionInfo(ANCRSDBaseConnectionInfo aLocalConnectionInfo)
	{
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::setModuleName() - Sets the module name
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
		// Setters map null to "" so the non-null rule holds after any update.
		generateStringRepresentation();
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::setNetworkConnectionInfo() - Sets the network connection info
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the network connection info. The info is not stored, so this has no effect.
	 *
	 *	@param	aNetworkConnectionInfo		The network connection info, which can be a null reference.
	 */
	public void setNetworkConnectionInfo(ANCRSDBaseConnectionInfo aNetworkConnectionInfo)
	{
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::setProviderType() - Sets the provider type flags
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
		// The type is shown in hex in the cached string, which is why it must be rebuilt.
		generateStringRepresentation();
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::setService() - Sets the service name
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the service name. Null values results in an empty String.
	 *
	 *	@param	aService			The service name, which can be a null reference.
	 */
	public void setService(String aService)
	{


		// Save the new service, when one is identified
		sService = (aService != null ? aService : "");
		// isInitialized() depends only on this field, so passing null or "" leaves the info
		// uninitialized.
		generateStringRepresentation();
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::setServiceGroup() - Sets the service group name
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Sets the service group name. Null values results in an empty String.
	 *
	 *	@param	aServiceGroup		The group name, which can be a null reference.
	 */
	public void setServiceGroup(String aServiceGroup)
	{


		// Save the new group name, when one is identified
		sGroup = (aServiceGroup != null ? aServiceGroup : "");
        generateStringRepresentation();
	}
	
    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::getSerializedSize() - Gets the the number of bytes it takes to serialize this instance
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Gets the the number of bytes it takes to serialize the Provider members. 
	 */
	public int getSerializedSize()
	{
		// Return the total bytes required to hold the data
		return	17
                + 2 * sService.length()
                + 2 * sGroup.length()
                + 2 * sModuleName.length(); 
	}

	//-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::match() - Matches the info with a criteria
    //-------------------------------------------------------------------------------------------
    
    
	public boolean match(NCRSDProviderCriteria crit)
	{
		// Consider first, nProviderType. If an AND of this object's nProviderType and the comparison
		// object's nProviderType is not 0, this test runs successfully.
		boolean sameServiceInterface = ((this.nProviderType & crit.getProviderType()) != 0);

		// Consider next, service.  If service and interface are the same it is a match
		if (sameServiceInterface) 
			sameServiceInterface = (this.sService.equals(crit.getInterface()) && this.nInterface == crit.getInterfaceNumber());

		// Match Service Group
		if (sameServiceInterface && crit.getServiceGroup().length() != 0)
			sameServiceInterface = this.sGroup.equals(crit.getServiceGroup()); 
		
		// Match Module Name
		if (sameServiceInterface && crit.getModuleName().length() != 0)
			sameServiceInterface = this.sModuleName.equals(crit.getModuleName()); 
		
		// The result is true only after the type flags share a bit and both this service name
		// equals the criteria's interface name and the interface numbers are equal, and the group
		// and module equal the criteria's where those are not empty. For example, type 3 "Pay"[2]
		// against criteria type 1 "Pay"[2] with empty group and module passes these checks.
		return sameServiceInterface;
	}

	//-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::toString() - The standard String representation method
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	The standard String representation method.
	 *
	 *	@return				The String representation of this object.
	 */
	public String toString()
	{
		// This returns the string built at the last field change.
		return sToString;
	}

    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::serialize() - Serializes this class's members to a NCRByteBuffer
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Serializes this class's members to the NCRByteBuffer. The members are written in the following order:<br>
	 *		nProviderType, NCRByteBuffer.addInteger(int)<br>
	 *		nInterface, NCRByteBuffer.addInteger(int)<br>
	 *		sService,  NCRByteBuffer.addString(String)<br>
	 *		sGroup,  NCRByteBuffer.addString(String)<br>
	 *		sModuleName,  NCRByteBuffer.addString(String)
	 */
	public void serialize(NCRByteBuffer aByteBuffer)
	{
		// Add the network info type to the buffer
		aByteBuffer.addInteger(this.nProviderType);

		// Add the network info interface number to the buffer
		aByteBuffer.addInteger(this.nInterface);
		
		// Add the network info service string to the buffer
		aByteBuffer.addString(this.sService);
		
		// Add the network info service group member to the buffer
		aByteBuffer.addString(this.sGroup);
		
		// Add the network info module name to the buffer
		aByteBuffer.addString(this.sModuleName);
	}
	
    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::deserialize() - Deserializes this class's members from an NCRByteBuffer
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Deserializes this class's members from an NCRByteBuffer. The members are expected to written in the following order:<br>
	 *		nProviderType, NCRByteBuffer.addInteger(int)<br>
	 *		nInterface, NCRByteBuffer.addInteger(int)<br>
	 *		sService,  NCRByteBuffer.addString(String)<br>
	 *		sGroup,  NCRByteBuffer.addString(String)<br>
	 *		sModuleName,  NCRByteBuffer.addString(String)
	 */
	public void deserialize(NCRByteBuffer aByteBuffer, final int[]  nPosition)
	throws IllegalArgumentException, Exception
	{
		// Get the network provider type
		this.nProviderType = aByteBuffer.getInteger(nPosition);

		// Get the network info interface number 
		this.nInterface = aByteBuffer.getInteger(nPosition);
		
		// Get the network info service string 
		this.sService = aByteBuffer.getString(nPosition);
		
		// Get the network info service group string 
		this.sGroup = aByteBuffer.getString(nPosition);
		
		// Get the network info module name string 
		this.sModuleName = aByteBuffer.getString(nPosition);
		
		// Now generate the toString()
		generateStringRepresentation();
	}

    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::equals() - Tests for equivalency between objects
    //-------------------------------------------------------------------------------------------

	/**
	 *	Equivalent info means service, interface number, service group name and module
	 *	name are equal and the provider types have some value in common. 
	 */
	public boolean equals(Object anObj)
	{
		// A null or non-NCRSDProviderInfo argument leaves the result false.
		boolean returnValue = false;

		if (anObj instanceof NCRSDProviderInfo)
		{
            NCRSDProviderInfo anotherCriteria = (NCRSDProviderInfo)anObj;			
		    // As with NCRSDProviderCriteria, the types need only share a bit, so types 1 and 3
		    // compare equal. The strings are compared exactly.
		    returnValue = ((nProviderType & anotherCriteria.nProviderType) != 0
		    			   && nInterface == anotherCriteria.nInterface
		    			   && sService.equals(anotherCriteria.sService)
                           && sGroup.equals(anotherCriteria.sGroup)
                           && sModuleName.equals(anotherCriteria.sModuleName));
		}

		return returnValue;
	}


	/**
	 *	Hash code consistent with equals(); the provider type is left out because equal
	 *	infos need only share a type bit.
	 */
	public int hashCode()
	{
		int result = nInterface;
		result = 31 * result + (sService == null ? 0 : sService.hashCode());
		result = 31 * result + (sGroup == null ? 0 : sGroup.hashCode());
		result = 31 * result + (sModuleName == null ? 0 : sModuleName.hashCode());
		return result;
	}


    //-------------------------------------------------------------------------------------------
    //    NCRSDProviderInfo::generateStringRepresentation() - Generates the String representation of this object
    //-------------------------------------------------------------------------------------------

	/**
	 *	The String representation is:<br>
	 *		"{I:"service"[ #], G:"group", M:"mod name", T:#}<br>
	 *	Note: T is in uppercase hex.
	 */
	private void generateStringRepresentation()
	{
	    // Service "Pay", number 2, group "Test", module "" and type 3 give {I:"Pay"[2], G:"Test",
	    // M:"", T:3}.
	    sToString = (new StringBuffer("{I:\"")).append(sService).append("\"[")
                    .append(nInterface).append("], G:\"")
                    .append(sGroup).append("\", M:\"")
                    .append(sModuleName).append("\", T:")
                    .append(Integer.toHexString(nProviderType).toUpperCase()).append("}")
                    .toString();
	}
}
