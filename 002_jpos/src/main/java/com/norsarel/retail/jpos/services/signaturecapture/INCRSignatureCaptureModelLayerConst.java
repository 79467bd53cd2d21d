package com.norsarel.retail.jpos.services.signaturecapture;

/**
 * Message and property IDs shared with the model layer. Both sides must agree on every value, so
 * renumbering any of them breaks the exchange.
 */
interface INCRSignatureCaptureModelLayerConst
{
	/**
	 * Sending the MESSAGE_ID_DO_BEGIN_CAPTURE message.
	 */
	public static final short MESSAGE_ID_DO_BEGIN_CAPTURE 				= 0x64;			// Decimal value of 100
	/**
	 * Sending the MESSAGE_ID_DO_END_CAPTURE message.
	 */
	public static final short MESSAGE_ID_DO_END_CAPTURE 					= 0x65;			// Decimal value of 101
	/**
	 * Sending the MESSAGE_ID_DO_DIO_PASSTHROUGH message.
	 */
	public static final short MESSAGE_ID_DO_DIO_PASSTHROUGH 				= 0x66;			// Decimal value of 102
	/**
	 * Receiving the compressed point data.
	 */
	public static final short MESSAGE_ID_SIGCAP_DATA 					= 0x258;	// Decimal value of 600
	/**
	 * The results of the transmitted DirectIO passthrough data to the model layer.
	 */
	public static final short MESSAGE_ID_SIGCAP_DIRECTIO_DATA 			= 0x259;	// Decimal value of 601

	/* ********** Numeric Property ID's ********** */
	public static final short NUM_PROP_ID_SUPPORTS_PROPER_DISPLAY 				= 0x64;			// Decimal value of 100
	/**
	 * The service reads these capability properties as booleans, where any nonzero value means
	 * supported.
	 */
	public static final short NUM_PROP_ID_SUPPORTS_PROPER_REAL_TIME_DATA 		= 0x65;			// Decimal value of 101
	public static final short NUM_PROP_ID_SUPPORTS_PROPER_USER_TERMINATED 		= 0x66;			// Decimal value of 102

	/**
	 * Maximum value of X coordinate.
	 */
	public static final short NUM_PROP_ID_MAXIMUM_X 						= 0x67;			// Decimal value of 103
	/**
	 * Maximum value of Y coordinate.
	 */
	public static final short NUM_PROP_ID_MAXIMUM_Y 						= 0x68;			// Decimal value of 104
	/**
	 * Real time data option.
	 */
	public static final short NUM_PROP_ID_REAL_TIME_DATA 					= 0x69;			// Decimal value of 105

	/* ************************** */

	public static final String MODEL_LAYER_INTERFACE_NAME = "ANCRSignatureCaptureModel";

	/**
	 * Reported to the base service as the device-specific protocol version the model layer must
	 * accept.
	 */
	public static final byte PROTOCOL_MAJOR_VERSION = (byte) 0x01;
	public static final byte PROTOCOL_MINOR_VERSION = (byte) 0x00;
}
