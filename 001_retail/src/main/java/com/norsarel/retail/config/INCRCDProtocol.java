package com.norsarel.retail.config;

/**
 * INCRCDProtocol contains all message IDs and related properties used to define the subclass protocol.
 */
interface INCRCDProtocol
{
	/** Config data service message: version request */
	short MESSAGE_ID_VERSION_INFO			= 0x400;
	/** Config data service message: open key request */
	short MESSAGE_ID_OPEN_KEY				= 0x401;
	/** Config data service message: close key request */
	short MESSAGE_ID_CLOSE_KEY				= 0x402;
	/** Config data service message: create subkey request */
	short MESSAGE_ID_CREATE_SUBKEY			= 0x403;
	/** Config data service message: delete subkey request */
	short MESSAGE_ID_DELETE_SUBKEY			= 0x404;
	/** Config data service message: check for presence of subkey request */
	short MESSAGE_ID_IS_SUBKEY_DEFINED		= 0x405;
	/** Config data service message: open subkey request */
	short MESSAGE_ID_OPEN_SUBKEY			= 0x406;
	/** Config data service message: enumerate subkeys request */
	short MESSAGE_ID_ENUM_SUBKEYS			= 0x407;
	/** Config data service message: delete property request */
	short MESSAGE_ID_DELETE_PROPERTY		= 0x420;
	/** Config data service message: get property request */
	short MESSAGE_ID_GET_PROPERTY			= 0x421;
	/** Config data service message: set property request */
	short MESSAGE_ID_SET_PROPERTY			= 0x422;
	/** Config data service message: check for presence of property request */
	short MESSAGE_ID_IS_PROPERTY_DEFINED	= 0x423;
	/** Config data service message: enumerate property request */
	short MESSAGE_ID_ENUM_PROPERTIES		= 0x424;
	/** Config data service message: start key change notification request */
	short MESSAGE_ID_START_KEY_CHANGE_NOTIFICATION	= 0x440;
	/** Config data service message: stop key change notification request */
	short MESSAGE_ID_STOP_KEY_CHANGE_NOTIFICATION	= 0x441;
	/** Config data service message: flush modifications request */
	short MESSAGE_ID_FLUSH_MODIFICATIONS	= 0x460;
	/** Config data service message: status response */
	short MESSAGE_ID_STATUS_RESPONSE		= 0x480;
	/** Config data service message: boolean response */
	short MESSAGE_ID_BOOLEAN_RESPONSE		= 0x481;
	/** Config data service message: handle response */
	short MESSAGE_ID_HANDLE_RESPONSE		= 0x482;
	/** Config data service message: get property response */
	short MESSAGE_ID_GET_PROPERTY_RESPONSE	= 0x483;
	/** Config data service message: enumeration response */
	short MESSAGE_ID_ENUM_RESPONSE			= 0x484;

	/**
	 * Notifications sent by the service, not replies to a request. Requests use 0x400-0x460 and
	 * replies 0x480-0x484. These IDs are written into messages, so they must match the service's
	 * values.
	 */
	short MESSAGE_ID_KEY_SUBKEY_CREATED		= 0x4C0;
	short MESSAGE_ID_KEY_SUBKEY_DELETED		= 0x4C1;
	short MESSAGE_ID_KEY_PROPERTY_CREATED	= 0x4C2;
	short MESSAGE_ID_KEY_PROPERTY_DELETED	= 0x4C3;
	short MESSAGE_ID_KEY_PROPERTY_CHANGED	= 0x4C4;

	/** Config data service name */
	String SERVICE_NAME						= "NCRConfigData";

	/** Config data service protocol major version */
	byte PROTOCOL_MAJOR_VERSION				= 1;
	/** Config data service protocol minor version */
	byte PROTOCOL_MINOR_VERSION				= 1;

}
