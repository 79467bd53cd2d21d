/*
 * Message IDs, numeric property IDs, status codes, the model-layer interface name and the protocol
 * version shared by the cash drawer service and its model layer. CashDrawerService implements this
 * interface and uses the names directly.
 */
package com.norsarel.retail.jpos.services.cashdrawer;

interface INCRCashDrawerModelLayerConst {

	/**
	 * Requests 100 to 102 are sent by the service, each followed by a request ID.
	 */
	public static final short MESSAGE_ID_OPEN_DRAWER = (short)(100); 
	public static final short MESSAGE_ID_PLAY_TONE = (short)(101); 
	public static final short MESSAGE_ID_GET_DRAWER_STATUS = (short)(102); 
	/**
	 * 0x258 is 600; the model sends this message unasked, and processDeviceSpecificMessage routes
	 * it to handleDrawerStateChanged.
	 */
	public static final short MESSAGE_ID_DRAWER_STATE_CHANGED = (short) (0x258); 
	
    /**
     * Read through getNumericProperty by getCapStatus and getCapStatusMultiDrawerDetect, where
     * nonzero means true.
     */
    public static final short NUM_PROP_ID_SUPPORTS_STATE_REPORTING = 100;
    public static final short NUM_PROP_ID_SUPPORTS_PROPER_MULTI_DRAWER_STATE_REPORTING = 101;
    
    // Model Layer interface name
    public static final String MODEL_LAYER_INTERFACE_NAME = "ANCRCashDrawerModel";
    
    // Status Codes
    public final static int STATUS_COMMUNICATION_FAILURE	= 200; //Communications failure
    /**
     * Status codes 200 to 205 are mapped by CashDrawerService.translateStatusAndThowException,
     * while lower codes go to its superclass.
     */
    public final static int STATUS_BAD_CONFIGURATION		= 201; //Bad configuration
    public final static int STATUS_FAILED_THREAD_CREATION	= 202; //Thread Creation failure
    public final static int STATUS_DEVICE_OFFLINE			= 203; //Device Offline
    public final static int STATUS_DEVICE_IN_ERROR_STATE	= 204; //Device in error state
    public final static int STATUS_DRAWER_OPEN_FAILED		= 205; //Drawer open failed

	// Transceiver Version
	public final static byte PROTOCOL_MAJOR_VERSION = 1;
	/**
	 * Paired with PROTOCOL_MAJOR_VERSION to give protocol version 1.0, which the service returns
	 * as its device-specific protocol version.
	 */
	public final static byte PROTOCOL_MINOR_VERSION = 0;
}
