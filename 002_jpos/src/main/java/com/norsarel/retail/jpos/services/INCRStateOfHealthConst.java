package com.norsarel.retail.jpos.services;

/**
 * These message IDs overlap the model-layer IDs: 51 means a numeric response in both, but 52
 * differs. A receiver must know which interface a message belongs to.
 */
public interface INCRStateOfHealthConst {
	// NCR-specific message IDs
	public static final short 	MESSAGE_ID_GET_CURRENT_STATE_OF_HEALTH	= 0,			
								MESSAGE_ID_PROXY_INFORMATION			= 50,
								MESSAGE_ID_NUMERIC_RESPONSE				= 51,
								MESSAGE_ID_STATE_OF_HEALTH_UPDATE		= 52;

	// Possible state of health codes.
	public static final int		SOH_STATE_OK 				= 0,
								SOH_STATE_OFFLINE 			= SOH_STATE_OK + 1,
								SOH_STATE_OFF 				= SOH_STATE_OFFLINE + 1,
								SOH_STATE_OFF_OFFLINE 		= SOH_STATE_OFF + 1;

	// Protocol version.
	public static final int		CURRENT_INTERFACE_VERSION	= 0x01000000;
	// Name of the state of health interface.
	public static final String	INTERFACE_NAME 				= "StateOfHealth";
	// Name of the API in use.
	public static final String  API_JAVAPOS					= "JavaPOS";
}
