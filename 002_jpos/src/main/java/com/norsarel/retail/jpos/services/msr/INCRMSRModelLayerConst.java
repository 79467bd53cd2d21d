/*
 * Numeric contract between the MSR service and its model layer: message IDs, numeric and string
 * property IDs, per-track status codes, track-selection bit masks, interface name, protocol
 * version and the card property list delimiter. The interface is package-private, so only classes
 * in this package see these values. NCRMSRSwipeEvent takes the delimiter from here when it builds
 * its card property list.
 */
package com.norsarel.retail.jpos.services.msr;

interface INCRMSRModelLayerConst
{
	// Messages from Model Layer to Service Layer
	static final short MESSAGE_ID_CARD_SWIPE = 100;
	/**
	 * Message IDs count up from 100 and share numbers with the property IDs below, so a value only
	 * has meaning together with the kind of message carrying it.
	 */
	static final short MESSAGE_ID_AUTHENTICATE_DEVICE = 101;
	static final short MESSAGE_ID_DEAUTHENTICATE_DEVICE = 102;
  static final short MESSAGE_ID_RETRIEVE_CARD_PROPERTY = 103;
  static final short MESSAGE_ID_RETRIEVE_DEVICE_AUTHENTICATION = 104;
  static final short MESSAGE_ID_UPDATE_KEY = 105;
	// Numeric Property IDs
  static final short NUM_PROP_ID_SUPPORTS_ISO_TRACKS = 100;
  /**
   * Numeric property IDs also start at 100 and run without gaps up to 112.
   */
  static final short NUM_PROP_ID_SUPPORTS_JIS_ONE_TRACKS = 101;
  static final short NUM_PROP_ID_SUPPORTS_JIS_TWO_TRACKS = 102;
  static final short NUM_PROP_ID_DECODE_DATA = 103;
  static final short NUM_PROP_ID_PARSE_DECODED_DATA = 104;
  static final short NUM_PROP_ID_TRACKS_TO_READ = 105;
  static final short NUM_PROP_ID_DATA_ENCRYPTION_ALGORITHM = 106;
	static final short NUM_PROP_ID_DEVICE_AUTHENTICATED = 107;
  static final short NUM_PROP_ID_DEVICE_AUTHENTICATION_PROTOCOL = 108;
	static final short NUM_PROP_ID_SUPPORTS_CAP_DATA_ENCRYPTION = 109;
	static final short NUM_PROP_ID_SUPPORTS_CAP_DEVICE_AUTHENTICATION = 110;
	static final short NUM_PROP_ID_SUPPORTS_CAP_TRACK_DATA_MASKING = 111;
	static final short NUM_PROP_ID_CAP_TRANSMIT_SENTINELS = 112;
	// String Property IDs
	static final short STR_PROP_ID_PART_NUMBER = 100;
	/**
	 * String property IDs restart at 100, so STR_PROP_ID_PART_NUMBER and
	 * NUM_PROP_ID_SUPPORTS_ISO_TRACKS share a value and differ only in which property set is asked
	 * for.
	 */
	static final short STR_PROP_ID_SUPPORTS_CAP_CARD_AUTHENTICATION = 101;
	static final short STR_PROP_ID_CARD_PROPERTY_LIST = 102;
  static final short STR_PROP_ID_CARD_TYPE_LIST = 103;
  static final short STR_PROP_ID_WRITE_CARD_TYPE = 104;
  // Track Status Constants
  static final int TS_OK = 0;
  /**
   * These codes match NCRMSRSwipeEvent's TS_ values 0 to 4; that class adds TS_E_FAILURE as 5,
   * which has no counterpart here.
   */
  static final int TS_START_SENTINEL_ERROR = 1;
  static final int TS_END_SENTINEL_ERROR = 2;
  static final int TS_PARITY_ERROR = 3;
  static final int TS_LRC_ERROR = 4;
  // Tracks To Read bit masks
  static final int TTR_TRACK_1 = 1;
  /**
   * Track n maps to bit 1 << (n - 1), so the four single-track masks are distinct bits that can be
   * ORed together.
   */
  static final int TTR_TRACK_2 = 2;
  static final int TTR_TRACK_3 = 4;
  static final int TTR_TRACK_4 = 8;
  static final int TTR_TRACKS_1_2 = TTR_TRACK_1 | TTR_TRACK_2;
  /**
   * Each combined mask is an OR of single-track bits; for example TTR_TRACKS_1_3 is 1 | 4 = 5.
   */
  static final int TTR_TRACKS_1_3 = TTR_TRACK_1 | TTR_TRACK_3;
  static final int TTR_TRACKS_2_3 = TTR_TRACK_2 | TTR_TRACK_3;
  static final int TTR_TRACKS_1_4 = TTR_TRACK_1 | TTR_TRACK_4;
  static final int TTR_TRACKS_2_4 = TTR_TRACK_2 | TTR_TRACK_4;
  static final int TTR_TRACKS_3_4 = TTR_TRACK_3 | TTR_TRACK_4;
  static final int TTR_TRACKS_1_2_3 = TTR_TRACK_1 | TTR_TRACK_2 | TTR_TRACK_3;
  static final int TTR_TRACKS_1_2_4 = TTR_TRACK_1 | TTR_TRACK_2 | TTR_TRACK_4;
  static final int TTR_TRACKS_1_3_4 = TTR_TRACK_1 | TTR_TRACK_3 | TTR_TRACK_4;
  static final int TTR_TRACKS_2_3_4 = TTR_TRACK_2 | TTR_TRACK_3 | TTR_TRACK_4;
  /**
   * All four bits set gives 15.
   */
  static final int TTR_ALL_TRACKS = TTR_TRACK_1 | TTR_TRACK_2 | TTR_TRACK_3 | TTR_TRACK_4;
  // Model Layer Interface Name
  static final String MSR_MODEL_LAYER_INTERFACE_NAME = "ANCRMSRModel";
  // Protocol Major Version
  static final byte PROTOCOL_MAJOR_VERSION = 1;
  // Protocol Minor Version
  static final byte PROTOCOL_MINOR_VERSION = 0;
  /**
   * NCRMSRSwipeEvent.addCardProperty puts this comma only between names, so adding A then B yields
   * "A,B" with no leading or trailing delimiter.
   */
  static final String STR_CARD_PROP_LIST_DELIM = ",";
}
