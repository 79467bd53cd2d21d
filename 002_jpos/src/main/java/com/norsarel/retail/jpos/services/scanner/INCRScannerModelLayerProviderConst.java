/*
 * Defines the short message IDs and the single property ID used with the scanner model layer, plus
 * an interface name string and a protocol version of 1.0 held as two bytes.
 */
package com.norsarel.retail.jpos.services.scanner;

public interface INCRScannerModelLayerProviderConst
{
/**
 * Message IDs run from 100 to 130 without gaps. The tone, PaceSetter and CS messages (111–121 and
 * 128–130) share name endings with the 1001, 1101 and 514–516 codes in INCRScannerConst but have
 * different values, so the two sets are not interchangeable.
 */
final static short MESSAGE_ID_SCAN_RESET= 100;
final static short MESSAGE_ID_SCAN_STATUS= 101;
final static short MESSAGE_ID_SCAN_READROM= 102;
final static short MESSAGE_ID_SCAN_ROM_VERSION= 103;
final static short MESSAGE_ID_SCAN_DIRECT= 104;
final static short MESSAGE_ID_SCAN_NOT_ON_FILE= 105;
final static short MESSAGE_ID_SCAN_SUSPEND= 106;
final static short MESSAGE_ID_SCAN_START= 107;
final static short MESSAGE_ID_SCAN_PROGRAM= 108;
final static short MESSAGE_ID_SCAN_DEVICEINFO= 109;
final static short MESSAGE_ID_SCAN_CONFIGINFO= 110;
final static short MESSAGE_ID_TONE_BEEP= 111;
final static short MESSAGE_ID_TONE_ENABLE= 112;
final static short MESSAGE_ID_TONE_DISABLE= 113;
final static short MESSAGE_ID_PACESETTER_READ_GOOD= 114;
final static short MESSAGE_ID_PACESETTER_READ_NO_READS= 115;
final static short MESSAGE_ID_PACESETTER_READ_OVERPRINT= 116;
final static short MESSAGE_ID_PACESETTER_READ_UNDERPRINT= 117;
final static short MESSAGE_ID_PACESETTER_READ_MISS_MARGIN= 118;
final static short MESSAGE_ID_PACESETTER_RESET= 119;
final static short MESSAGE_ID_PACESETTER_ENABLE_MODE_3= 120;
final static short MESSAGE_ID_PACESETTER_DISABLE_MODE_3= 121;
final static short MESSAGE_ID_DATA_EVENT= 122;
final static short MESSAGE_ID_ERROR_EVENT= 123;
final static short MESSAGE_ID_BYTE_ARRAY_RESPONSE= 124;
final static short MESSAGE_ID_INTEGER_RESPONSE= 125;
final static short MESSAGE_ID_MODEL_DIRECT= 126;
final static short MESSAGE_ID_REQUEST_COMPLETE_EVENT= 127;
final static short MESSAGE_ID_CS_ENABLE= 128;
final static short MESSAGE_ID_CS_DISABLE= 129;
final static short MESSAGE_ID_CS_STATUS= 130;

/**
 * This is the only property ID. It shares the value 100 with MESSAGE_ID_SCAN_RESET, so the two are
 * kept apart only by the field they appear in.
 */
final static short NUM_PROP_ID_DECODE_DATA= 100;

final static String SCANNER_MODEL_LAYER_INTERFACE_NAME = "ANCRScannerModel";

static final byte PROTOCOL_MAJOR_VERSION = 1;
static final byte PROTOCOL_MINOR_VERSION = 0;
}
