/*
 * Holds integer constants for log entries and JavaPOS operation results: a severity scale from 0
 * to 3, category codes from 1 to 18, and fixed result codes for open, claim, not-claimed and
 * device enable or disable. The interface has no methods, so a class gets these names by
 * implementing it or by qualifying them.
 */
package com.norsarel.retail.jpos.services;

public interface INCRJavaPOSAPIMsgConst {
	// Severity of log entry
	public static final int
			NCR_SEVERITY_SUCCESS		    = 0,
			NCR_SEVERITY_INFORMATIONAL	    = 1,
			NCR_SEVERITY_WARNING		    = 2,
			NCR_SEVERITY_ERROR				= 3;

	// Type/Category of log entry
	public static final int
			CAT_STARTUP_INIT				= 1,
			CAT_STOP_ABORT					= 2,
			CAT_CONFIGURATION				= 3,
			CAT_INPUT_PARAMETER				= 4,
			CAT_SYSTEM_CALL					= 5,
			CAT_THIRD_PARTY_INTERFACE		= 6,
			CAT_INTERNAL_INTERFACE			= 7,
			CAT_DATA_CAPTURE				= 8,
			CAT_LAN_WAN_COMM				= 9,
			CAT_SECURITY					= 10,
			CAT_FILE_IO						= 11,
			CAT_RESOURCE					= 12,
			CAT_IPC							= 13,
			CAT_PERIPHERAL_COMM				= 14,
			CAT_HARDWARE					= 15,
			CAT_DEVICE_PERIPHERAL			= 16,
			CAT_OPERATIONAL					= 17,
			CAT_INTERNAL_ERROR				= 18;

    public final static int JPOS_DS_ALREADY_OPEN = -1073273071;

    public final static int JPOS_DS_BAD_CATEGORY = -1073273070;

	public final static int JPOS_BAD_DEVICE_CONTROL = -1073273069;

	/**
	 * Each operation has a positive value for success and a negative one for failure.
	 */
	public final static int
		JPOS_OPEN_SUCCESS		= 1073817364,
		JPOS_OPEN_FAILURE		= -1073666283;

	public final static int
		JPOS_CLAIM_SUCCESS		= 1073817366,
		JPOS_CLAIM_FAILURE		= -1073666281;

	public final static int
		JPOS_NOTCLAIMED			= -1073273064;

	public final static int
		JPOS_DEVICE_ENABLE_SUCCESS		= 1073817369,
		JPOS_DEVICE_ENABLE_FAILURE		= -1073666278,
		JPOS_DEVICE_DISABLE_SUCCESS		= 1073817371,
		JPOS_DEVICE_DISABLE_FAILURE		= -1073666276;

}
