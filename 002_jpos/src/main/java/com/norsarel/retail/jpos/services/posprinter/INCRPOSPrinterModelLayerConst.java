/*
 * Shared numeric codes for the messages exchanged with the printer model layer. They are grouped
 * by range: request IDs from 100, response IDs from 600 and event IDs from 1100, followed by
 * property IDs, station codes, flag bits and status codes carried inside those messages. Classes
 * in this package that build model-layer messages, such as the CCL-info and gray-scale image code
 * below, write these values into an NCRByteBuffer as shorts, bytes or ints. A value here must
 * therefore stay in step with whatever reads it on the other side. Because this is an interface,
 * every field is implicitly public, static and final.
 */
package com.norsarel.retail.jpos.services.posprinter;

/**
 * Package-private, so only classes in this package can name these constants, either through the
 * interface prefix as the code below does or by implementing it.
 */
interface INCRPOSPrinterModelLayerConst {

    /**
     * The protocol version below is 1.0, split into one major byte and one minor byte.
     */
    String MODEL_LAYER_INTERFACE_NAME = "ANCRPOSPrinterModel";
    byte PROTOCOL_MAJOR_VERSION = (byte) 1;
    byte PROTOCOL_MINOR_VERSION = (byte) 0;
    /**
     * Request message IDs run from 100 upward, and each is written as a 2-byte short at the start
     * of a request buffer, as PrinterCCLInfo does with 128 and PrinterGrayScaleImage does with
     * 131.
     */
    short MESSAGE_ID_GET_NUMERIC_STATION_PROPERTY = 100;
    short MESSAGE_ID_SET_NUMERIC_STATION_PROPERTY = 101;
    short MESSAGE_ID_ABORT_OUTPUT = 102;
    short MESSAGE_ID_CUT_PAPER = 103;
    short MESSAGE_ID_DO_SLIP_ACTION = 104;
    short MESSAGE_ID_PRINT_BAR_CODE = 105;
    short MESSAGE_ID_PRINT_IMAGE = 106;
    short MESSAGE_ID_PRINT_IMMEDIATE = 107;
    short MESSAGE_ID_PRINT_NORMAL = 108;
    short MESSAGE_ID_RAW_OUTPUT = 109;
    short MESSAGE_ID_ROTATE_PRINT = 110;
    short MESSAGE_ID_SET_IMAGE = 111;
    short MESSAGE_ID_SET_LOGO = 112;
    short MESSAGE_ID_SET_USER_DEFINED_CHARS = 113;
    short MESSAGE_ID_SOUND_TONE = 114;
    short MESSAGE_ID_TRANSACTION_PRINT = 115;
    short MESSAGE_ID_VALIDATE_DATA = 116;
    short MESSAGE_ID_ERROR_EVENT_COMPLETE = 117;
    short MESSAGE_ID_CREATE_BW_IMAGE = 118;
    short MESSAGE_ID_SUPPORTS_BAR_CODE_SYMBOLOGY = 119;
    short MESSAGE_ID_SUPPORTS_CHARACTER_SET = 120;
    short MESSAGE_ID_SUPPORTS_TEXT_ROTATION = 121;
    short MESSAGE_ID_GET_STATIC_PROPERTIES = 122;
    short MESSAGE_ID_EJECT_RECEIPT = 123;
    short MESSAGE_ID_SEND_DYNAMIC_CONFIG_OPTIONS = 124;
    short MESSAGE_ID_PAGE_MODE_PRINT = 125;
    short MESSAGE_ID_PARTIAL_DATA_MESSAGE = 126;
    short MESSAGE_ID_RAW_OUTIN = 127;
    short MESSAGE_ID_GET_CCL_PROPERTIES   = 128;
    /**
     * 129 is not assigned, so the request IDs jump from 128 to 130.
     */
    short MESSAGE_ID_PARTIAL_BITMAP_MESSAGE = 130;
    short MESSAGE_ID_CREATE_GS_IMAGE = 131;    
    short MESSAGE_ID_PRINT_WATERMARK_IMAGE = 132;
    short MESSAGE_ID_DISABLE_WATERMARK_PRINTING = 133;
    short MESSAGE_ID_SET_GRAYSCALE_IMAGE = 134;
    /**
     * Response IDs sit in their own 600 range, apart from the 100-series requests.
     */
    short MESSAGE_ID_QUEUED_REQUEST_RESPONSE = 600;
    short MESSAGE_ID_BOOLEAN_RESPONSE = 601;
    short MESSAGE_ID_CREATE_IMAGE_RESPONSE = 602;
    short MESSAGE_ID_STATIC_PROPERTIES_RESPONSE = 603;
    short MESSAGE_ID_CCL_PROPERTIES_RESPONSE   = 604;
    /**
     * Event IDs use the 1100 range, apart from both requests and responses.
     */
    short MESSAGE_ID_STATUS_CHANGE_EVENT = 1100;
    short MESSAGE_ID_REQUEST_COMPLETE_EVENT = 1101;
    short MESSAGE_ID_ERROR_EVENT = 1102;
    short MESSAGE_ID_KIOSK_STATUS_CHANGE_EVENT = 1103;
    short MESSAGE_ID_PAPER_TYPE_CHANGE_EVENT = 1104;
    /**
     * Printer-wide numeric property IDs run from 100 to 129 and overlap numerically with the
     * request message IDs, so only the field a value is written into tells which kind it is.
     */
    short NUM_PROP_ID_BAR_CODE_ROTATION = 100;
    short NUM_PROP_ID_BAR_CODE_WIDTH = 101;
    short NUM_PROP_ID_CHARACTER_SET = 102;
    short NUM_PROP_ID_IMAGE_TYPE = 103;
    short NUM_PROP_ID_IS_IDLE = 104;
    short NUM_PROP_ID_MAP_MODE = 105;
    short NUM_PROP_ID_PRINTER_STATUS = 106;
    short NUM_PROP_ID_REC_LINES_TO_PAPER_CUT = 107;
    short NUM_PROP_ID_SLP_LINES_NEAR_END_TO_END = 108;
    short NUM_PROP_ID_SLP_PRINT_SIDE = 109;
    short NUM_PROP_ID_ASYNC_BLOCK_SIZE = 110;
    short NUM_PROP_ID_KIOSK_STATUS = 111;
    short NUM_PROP_ID_AUTOEJECT_TIMEOUT = 112;
    short NUM_PROP_ID_KIOSK_PAPER_LOW = 113;
    short NUM_PROP_ID_BLACK_MARK_CUTS = 114;
    short NUM_PROP_ID_MINIMUM_RECEIPT_LENGTH = 115;
    short NUM_PROP_ID_RECEIPT_RETAIN_LENGTH = 116;
    short NUM_PROP_ID_2ST_PAPER_TYPE = 117;
    short NUM_PROP_ID_LABEL_PAPER_TYPE = 118;
    short NUM_PROP_ID_CAP_REC_RULED_LINE = 119;
    short NUM_PROP_ID_CAP_SLP_RULED_LINE = 120;
    short NUM_PROP_ID_QR_MODEL = 121;
    short NUM_PROP_ID_QR_ERROR_LEVEL = 122;
    short NUM_PROP_ID_QR_SIZE = 123;
    short NUM_PROP_ID_THAI_SP_COMP = 124;
    short NUM_PROP_ID_PAGE_MODE_STATION = 125;
    short NUM_PROP_ID_PAGE_MODE_PRINT_DIRECTION = 126;
    short NUM_PROP_ID_PAGE_MODE_PRINT_VERICAL_POSITION = 127;
    short NUM_PROP_ID_PAGE_MODE_PRINT_HORIZONTAL_POSITION = 128;
    short NUM_PROP_ID_PAGE_MODE_PRINT_AREA = 129;

    /**
     * Station-level property IDs are a separate numbering that starts again at 1.
     */
    short STN_NUM_PROP_ID_CHARS_PER_LINE = 1;
    short STN_NUM_PROP_ID_IS_SIDEWAYS_TEXT_ROTATION = 2;
    short STN_NUM_PROP_ID_LETTER_QUALITY = 3;
    short STN_NUM_PROP_ID_LINE_HEIGHT = 4;
    short STN_NUM_PROP_ID_LINE_SPACING = 5;
    short STN_NUM_PROP_ID_LINE_WIDTH = 6;
    short STN_NUM_PROP_ID_MINIMUM_LINE_CHARS = 7;
    short STN_NUM_PROP_ID_SIDEWAYS_MAX_CHARS = 8;
    short STN_NUM_PROP_ID_SIDEWAYS_MAX_LINES = 9;
    short STN_NUM_PROP_ID_TEXT_ROTATION = 10;

    short STN_NUM_PROP_ID_TRANSACTION_IN_PROGRESS = 11;

    /**
     * Station codes 0 to 2 name single stations and 3 to 5 name two-station combinations; they are
     * bytes, matching the single byte PrinterGrayScaleImage writes for the image station.
     */
    byte STN_JOURNAL = (byte) 0x00;
    byte STN_RECEIPT = (byte) 0x01;
    byte STN_SLIP = (byte) 0x02;
    byte STNS_JOURNAL_RECEIPT = (byte) 0x03;
    byte STNS_JOURNAL_SLIP = (byte) 0x04;
    byte STNS_RECEIPT_SLIP = (byte) 0x05;

    /**
     * Slip action codes 4 and 5 are not assigned, so the flip action is 6.
     */
    int SA_BEGIN_INSERTION = 0;
    int SA_END_INSERTION = 1;
    int SA_BEGIN_REMOVAL = 2;
    int SA_END_REMOVAL = 3;
    int SA_FLIP_SLIP = 6;

    int SLIP_FLIP_TIMEOUT = 7000;   // Timeout after flipping slip :ms.

    /**
     * Both width values are negative, which keeps them outside the range of any real pixel width.
     */
    int IMG_WIDTH_AS_IS_DOTS = -11;
    int IMG_WIDTH_AS_IS = -21;
    /**
     * Image type bytes run from 0 to 3, with 0xFF (-1 as a signed byte) as the default value.
     */
    byte IMG_TYPE_LQDL = (byte) 0x00;
    byte IMG_TYPE_LQ = (byte) 0x01;
    byte IMG_TYPE_HQDL = (byte) 0x02;
    byte IMG_TYPE_HQ = (byte) 0x03;
    byte IMG_TYPE_DEFAULT = (byte) 0xFF;

    /**
     * Rotation support values are powers of two so several can be ORed into one mask; for example,
     * normal plus 180 gives 1 | 4 = 5.
     */
    int ROT_SUPP_NORMAL = 1;
    int ROT_SUPP_R90 = 2;
    int ROT_SUPP_180 = 4;
    int ROT_SUPP_L90 = 8;

    int ACTION_ABORT = 0;
    int ACTION_RETRY = 1;

    /**
     * Sensor flags are single bits; the cartridge mask 15 equals 1+2+4+8, so ANDing with it keeps
     * the four cartridge bits and drops paper low (16) and paper out (32).
     */
    int STN_SENSOR_CARTRIDGE_REMOVED = 1;
    int STN_SENSOR_CARTRIDGE_EMPTY = 2;
    int STN_SENSOR_CARTRIDGE_NEAR_EMPTY = 4;
    int STN_SENSOR_CARTRIDGE_CLEANING = 8;
    int STN_SENSOR_PAPER_LOW = 16;
    int STN_SENSOR_PAPER_OUT = 32;
    int STN_SENSOR_CARTRIDGE_MASK = 15;

    /**
     * Media-feed values 1, 2, 4 and 8 are also single bits and can be combined in one byte.
     */
    byte MF_TO_TAKEUP = (byte) 0x01;
    byte MF_TO_CUTTER = (byte) 0x02;
    byte MF_TO_TOP_OF_CURRENT_FORM = (byte) 0x04;
    byte MF_TO_TOP_OF_NEXT_FORM = (byte) 0x08;

    int PL_50_FEET = 0;
    int PL_10_FEET = 1;
    int PL_NEVER = 2;

    int BMC_MARK_IGNORE = 0;
    int BMC_MARK_NORMAL = 1;
    int BMC_MARK_ADVANCE = 2;

    int RRL_25_MM = 1;
    int RRL_50_MM = 2;
    int RRL_75_MM = 3;

    /**
     * Printer status values are sequential codes, not bits, so ORing them collides: 1 | 2 gives 3,
     * which is the code for receipt paper OK.
     */
    int PTR_STATUS_IDLE = 0;
    int PTR_STATUS_COVER_OPEN = 1;
    int PTR_STATUS_COVER_CLOSED = 2;
    int PTR_STATUS_REC_PAPER_OK = 3;
    int PTR_STATUS_REC_PAPER_LOW = 4;
    int PTR_STATUS_REC_PAPER_EMPTY = 5;
    int PTR_STATUS_SLP_PAPER_OK = 6;
    int PTR_STATUS_SLP_PAPER_LOW = 7;
    int PTR_STATUS_SLP_PAPER_EMPTY = 8;

    int PTR_KIOSK_CDS_DOOR_OPEN = 1;
    int PTR_KIOSK_CDS_DOOR_CLOSED = 2;
    int PTR_KIOSK_PPS_PAPER_PRESENT = 3;
    int PTR_KIOSK_PPS_NO_PAPER = 4;
    int PTR_KIOSK_CPC_PAPER_PRESENT = 5;
    int PTR_KIOSK_CPC_NO_PAPER = 6;
    int PTR_KIOSK_PO_NORMAL = 7;
    int PTR_KIOSK_PO_ROTATED_90 = 8;

    int PTR_2ST_PAPER_UNKNOWN = 0;
    int PTR_2ST_PAPER_SINGLE = 1;
    int PTR_2ST_PAPER_DOUBLE = 2;

    /**
     * Error status codes run without gaps from 200 to 231, well apart from the 0 to 8 printer
     * status codes.
     */
    int STATUS_COMMUNICATION_FAILURE = 200;
    int STATUS_BAD_CONFIGURATION = 201;
    int STATUS_FAILED_THREAD_CREATION = 202;
    int STATUS_DEVICE_OFFLINE = 203;
    int STATUS_DEVICE_IN_ERROR_STATE = 204;
    int STATUS_PRINTER_FAULT = 205;
    int STATUS_SLIP_EMPTY = 206;
    int STATUS_SLIP_STILL_INSERTED = 207;
    int STATUS_INVALID_SLIP_ACTION = 208;
    int STATUS_COVER_OPEN = 209;
    int STATUS_CLEAR_IN_PROGRESS = 210;
    int STATUS_RECEIPT_EMPTY = 211;
    int STATUS_INVALID_RESPONSE = 212;
    int STATUS_FAILED_STATION_SELECT = 213;
    int STATUS_IMAGE_TOO_WIDE = 214;
    int STATUS_BAD_ALIGNMENT = 215;
    int STATUS_BAD_IMAGE_TYPE = 216;
    int STATUS_BUSY = 217;
    int STATUS_DATA_TOO_LARGE = 218;
    int STATUS_LOW_MEMORY = 219;
    int STATUS_PRESENTER_PAPER_PRESENT = 220;
    int STATUS_PRESENTER_ERROR = 221;
    int STATUS_PRESENTER_PAPER_JAM = 222;
    int STATUS_KIOSK_DOOR_OPEN = 223;
    int STATUS_BLACK_MARK_FAILURE = 224;
    int STATUS_HEAD_FAILURE = 225;
    int STATUS_RECEIPT_DROPPED = 226;
    int STATUS_BAD_BARCODE_DATA = 227;
    int STATUS_INVALID_2ST_MODE = 228;
    int STATUS_QR_ERRLVL_NOTVALID = 229;
    int STATUS_QR_INVALID_BARCODE_DATA = 230;
    int STATUS_QR_TOO_MANY_CHARACTERS = 231;
}
