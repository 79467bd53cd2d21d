/*
 * Defines the codes of a message protocol: message IDs, numeric and string property IDs, power
 * capability and power state values, status codes and device information keys, plus a protocol
 * version of 1.0. Each ID set has a derived base of 100 kept apart from the IDs declared here.
 * Status codes are built by adding an offset to the NCRERR base, so all of them follow from that
 * one field.
 */
package com.norsarel.retail.jpos.services;

public interface INCRModelLayerConst {
	// Message IDs
	public static final short	MESSAGE_ID_GET_NUMERIC_PROPERTY				= 0,
								MESSAGE_ID_SET_NUMERIC_PROPERTY				= 1,
								MESSAGE_ID_GET_STRING_PROPERTY				= 2,
								MESSAGE_ID_SET_STRING_PROPERTY				= 3,
								MESSAGE_ID_INITIALIZE_MODEL					= 4,
								MESSAGE_ID_TERMINATE_MODEL					= 5,
								MESSAGE_ID_TAKE_RESOURCES					= 6,
								MESSAGE_ID_FREE_RESOURCES					= 7,
								MESSAGE_ID_ENABLE_DEVICE					= 8,
								MESSAGE_ID_DISABLE_DEVICE					= 9,
								MESSAGE_ID_ABORT_INPUT						= 10,
								MESSAGE_ID_ABORT_OUTPUT						= 11,
								MESSAGE_ID_RUN_TEST							= 12,
								MESSAGE_ID_VERSION_INFO						= 13,
								MESSAGE_ID_GET_DEVICE_INFORMATION           = 15,
								MESSAGE_ID_GET_STATISTICS					= 16,
								MESSAGE_ID_STATUS_RESPONSE					= 50,
								MESSAGE_ID_NUMERIC_RESPONSE					= 51,
								MESSAGE_ID_STRING_RESPONSE					= 52,
								MESSAGE_ID_POWER_STATE_CHANGE				= 53,
		        				MESSAGE_ID_STATE_OF_HEALTH_CHANGE			= 54,
										    MESSAGE_ID_GET_DEVICE_INFORMATION_RESPONSE  = 55,
										    MESSAGE_ID_GET_STATISTICS_RESPONSE          = 56;
								
	/**
	 * Set to 100, above the highest message ID here (56), so IDs counted up from this base stay
	 * apart from the 0 to 16 and 50 to 56 blocks; no ID uses 14.
	 */
	public static final short	DERIVED_MESSAGE_ID_BASE 					= 100;

	// Numeric Property IDs
	public static final short	NUM_PROP_ID_POWER_REPORTING_CAPABILITIES	= 0,
								NUM_PROP_ID_ARE_RESOURCES_CLAIMED			= 1,
								NUM_PROP_ID_SUPPORTS_DEVICE_STATISTICS      = 2;

	/**
	 * Same base of 100 for numeric property IDs, whose declared values only run from 0 to 2.
	 */
	public static final short	DERIVED_NUM_PROP_ID_BASE 					= 100;

	// String Property IDs
	public static final short	STR_PROP_ID_PHYSICAL_DEVICE_DESCRIPTION		= 0,
								STR_PROP_ID_PHYSICAL_DEVICE_NAME			= 1,
								STR_PROP_ID_TEST_FILE_NAME					= 2;

	/**
	 * Base of 100 for string property IDs, above the declared values 0 to 2.
	 */
	public static final short	DERIVED_STR_PROP_ID_BASE 					= 100;
	
	// Power Reporting Capabilities (PR)
	public static final int
								PR_NONE			= 0,
								PR_ONLINE		= 1,
								PR_OFFLINE		= 2,
								PR_OFF			= 4,
								PR_OFF_OFFLINE	= 8;

	// Power State (PS)
	public static final int
								PS_UNKNOWN					= 2000,
								PS_ONLINE					= 2001,
								PS_OFF						= 2002,
								PS_OFFLINE					= 2003,
								PS_OFF_OFFLINE				= 2004;

	// Base values for NCR-specific codes
    public static final int NCRERR                              = 100;
    /**
     * A second base, 100 above NCRERR; no status code in this interface is built on it.
     */
    public static final int NCRERREXT                           = 200;

	// NCR status codes
    public static final int NCR_STATUS_SUCCESS                  = 0;
    /**
     * Error codes start one above NCRERR, so success (0) stays outside the 101 to 120 range; for
     * example NCR_STATUS_E_TIMEOUT is 100 + 12 = 112.
     */
    public static final int NCR_STATUS_E_NOT_INITIALIZED        = NCRERR + 1;
    public static final int NCR_STATUS_E_RESOURCE_TAKEN         = NCRERR + 2;
    public static final int NCR_STATUS_E_RESOURCES_NOT_TAKEN    = NCRERR + 3;
    public static final int NCR_STATUS_E_NOSERVICE              = NCRERR + 4;
    public static final int NCR_STATUS_E_NOT_ENABLED            = NCRERR + 5;
    public static final int NCR_STATUS_E_ILLEGAL                = NCRERR + 6;
    public static final int NCR_STATUS_E_NOHARDWARE             = NCRERR + 7;
    public static final int NCR_STATUS_E_OFFLINE                = NCRERR + 8;
    public static final int NCR_STATUS_E_NOEXIST                = NCRERR + 9;
    public static final int NCR_STATUS_E_EXISTS                 = NCRERR + 10;
    public static final int NCR_STATUS_E_FAILURE                = NCRERR + 11;
    public static final int NCR_STATUS_E_TIMEOUT                = NCRERR + 12;
    public static final int NCR_STATUS_E_BUSY                   = NCRERR + 13;
    public static final int NCR_STATUS_E_NO_CONFIGURATION_DATA  = NCRERR + 14;
    public static final int NCR_STATUS_E_EXTENDED               = NCRERR + 15;

    /**
     * These five continue the sequence after NCR_STATUS_E_EXTENDED (115), giving 116 through 120;
     * changing NCRERR moves all twenty codes together.
     */
    public static final int NCR_STATUS_E_BAD_MESSAGE                = NCRERR + 16;
    public static final int NCR_STATUS_E_INVALID_MESSAGE_ID        = NCRERR + 17;
    public static final int NCR_STATUS_E_INVALID_PROPERTY_ID        = NCRERR + 18;
    public static final int NCR_STATUS_E_INVALID_PROPERTY_VALUE     = NCRERR + 19;
    public static final int NCR_STATUS_E_INVALID_CONFIGURATION_DATA = NCRERR + 20;


    /**
     * The strings are the key names themselves, so renaming a constant leaves the key alone but
     * editing its text changes the key.
     */
    public final static String DEVICE_INFO_UNIFIEDPOS_VERSION     = "UnifiedPOSVersion";
    public final static String DEVICE_INFO_DEVICE_CATEGORY        = "DeviceCategory";
    public final static String DEVICE_INFO_MANUFACTURER_NAME      = "ManufacturerName";
    public final static String DEVICE_INFO_MODEL_NAME             = "ModelName";
    public final static String DEVICE_INFO_SERIAL_NUMBER          = "SerialNumber";
    public final static String DEVICE_INFO_MANUFACTURE_DATE       = "ManufactureDate";
    public final static String DEVICE_INFO_MECHANICAL_REVISION    = "MechanicalRevision";
    public final static String DEVICE_INFO_FIRMWARE_REVISION      = "FirmwareRevision";
    public final static String DEVICE_INFO_INTERFACE               = "Interface";
    public final static String DEVICE_INFO_INSTALLATION_DATE      = "InstallationDate";

	
	// Version info.
	public static final byte	PROTOCOL_MAJOR_VERSION	= 1,
								PROTOCOL_MINOR_VERSION	= 0;
}
