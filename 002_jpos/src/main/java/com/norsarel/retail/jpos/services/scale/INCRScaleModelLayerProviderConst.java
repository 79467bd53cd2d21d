/*
 * Defines the short message IDs and numeric property IDs used with the scale model layer, an
 * interface name string, and a protocol version of 1.0 held as two bytes. Message IDs and property
 * IDs both start at 100 and overlap, so each value is read only against its own kind of field.
 */
package com.norsarel.retail.jpos.services.scale;

public interface INCRScaleModelLayerProviderConst
{
	/**
	 * Message IDs run from 100 to 119 without gaps. The scanner provider interface gives several
	 * of the same names different values (its MESSAGE_ID_DATA_EVENT is 122, not 112), so a class
	 * implementing both interfaces must qualify these names.
	 */
	final static short MESSAGE_ID_CLEAR_INPUT = 100;
	final static short MESSAGE_ID_READ_WEIGHT = 101;
	final static short MESSAGE_ID_DISPLAY_TEXT = 102;
	final static short MESSAGE_ID_SCALE_STATUS = 103;
	final static short MESSAGE_ID_LIVE_WEIGHT = 104;
	final static short MESSAGE_ID_READ_WEIGHT_DELAY = 105;
	final static short MESSAGE_ID_SCALE_READ_ROM = 106;
	final static short MESSAGE_ID_SCALE_ROM_VERSION = 107;
	final static short MESSAGE_ID_SCALE_DIRECT = 108;
	final static short MESSAGE_ID_SCALE_DISPLAY_STATUS = 109;
	final static short MESSAGE_ID_LCD_OUTPUT = 110;
	final static short MESSAGE_ID_DISPLAY_OUTPUT = 111;
	final static short MESSAGE_ID_DATA_EVENT = 112;
	final static short MESSAGE_ID_ERROR_EVENT = 113;
	final static short MESSAGE_ID_BYTE_ARRAY_RESPONSE = 114;
	final static short MESSAGE_ID_INTEGER_RESPONSE = 115;
	final static short MESSAGE_ID_ZERO_SCALE = 116;
	final static short MESSAGE_ID_MODEL_DIRECT = 117;
	final static short MESSAGE_ID_STATUS_UPDATE_EVENT = 118;
	final static short MESSAGE_ID_REQUEST_COMPLETE_EVENT = 119;

	final static short NUM_PROP_ID_CAP_DISPLAY = 100;
	final static short NUM_PROP_ID_CAP_DISPLAY_TEXT = 101;
	final static short NUM_PROP_ID_CAP_PRICE_CALC = 102;
	final static short NUM_PROP_ID_CAP_TARE_WEIGHT = 103;
	final static short NUM_PROP_ID_CAP_ZERO_SCALE = 104;
	/**
	 * Out of numeric order: 112 sits among the capability IDs, while the IDs after it run 105–111
	 * and then 113–115.
	 */
	final static short NUM_PROP_ID_CAP_STATUS_UPDATE = 112;
	final static short NUM_PROP_ID_ASYNC_MODE = 105;
	final static short NUM_PROP_ID_WEIGHT_UNIT = 106;
	final static short NUM_PROP_ID_TARE_WEIGHT = 107;
	final static short NUM_PROP_ID_MAX_WEIGHT = 108;
	final static short NUM_PROP_ID_MAX_DISPLAY_TEXT_CHARS = 109;
	final static short NUM_PROP_ID_UNIT_PRICE = 110;
	final static short NUM_PROP_ID_SALES_PRICE = 111;
	final static short NUM_PROP_ID_SCALE_LIVE_WEIGHT = 113;
	final static short NUM_PROP_ID_STATUS_NOTIFY = 114;
	final static short NUM_PROP_ID_ZERO_VALID = 115;

	final static String SCALE_MODEL_LAYER_INTERFACE_NAME = "ANCRScaleModel";

	static final byte PROTOCOL_MAJOR_VERSION = 1;
	static final byte PROTOCOL_MINOR_VERSION = 0;
}
