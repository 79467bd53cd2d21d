/*
 * Shared constants for the POS printer service: direct-IO command codes, some followed by their
 * parameter or result values, status bit flags and masks, sensor codes, error codes built on one
 * base, and configuration key names. As interface fields they are implicitly public static final
 * compile-time constants. Their values are inlined into the classes that use them, so changing one
 * means recompiling those classes.
 */
package com.norsarel.retail.jpos.services.posprinter;

public interface INCRPOSPrinterConst {
    int NCR_PTR_BM_ASIS = -21;   //  -21 (BMASIS)

    int NCRDIO_PTR_SET_BITMAP_TYPE = 101;
        /**
         * These are byte values, unlike the int codes around them, so they fit a one-byte field
         * without a cast; the indentation groups them under NCRDIO_PTR_SET_BITMAP_TYPE.
         */
        byte NCRDIO_BITMAPTYPE_DEFAULT = 0;
        byte NCRDIO_BITMAPTYPE_HIGHQ = 0x11;
        byte NCRDIO_BITMAPTYPE_LOWQ = 0x12;
        byte NCRDIO_BITMAPTYPE_HIGHQ_DL = 0x21;
        byte NCRDIO_BITMAPTYPE_LOWQ_DL = 0x22;

    int NCRDIO_PTR_SET_BARCODE_WIDTH = 102;
    int NCRDIO_PTR_SOUND_AUDIBLE_TONE = 103;
    int NCRDIO_PTR_SET_MIN_LINE_CHARS_MODE = 104;
    int NCRDIO_PTR_GET_PRINTER_STATUS = 105;
    /**
     * Each flag is a single bit, so several can be set in one status word and tested with &, e.g.
     * (status & PTRSTAT_COVER_OPEN) != 0.
     */
    int PTRSTAT_OFF_STATE        = 0x00000001;
    int PTRSTAT_ERROR_STATE      = 0x00000002;
    int PTRSTAT_COVER_OPEN       = 0x00000010;
    int PTRSTAT_JRN_EMPTY        = 0x00000040;
    int PTRSTAT_JRN_LOW          = 0x00000080;
    int PTRSTAT_REC_EMPTY        = 0x00000100;
    int PTRSTAT_REC_LOW          = 0x00000200;
    int PTRSTAT_SLP_EMPTY        = 0x00000400;
    int PTRSTAT_SLP_LOW          = 0x00000800;
    int PTRSTAT_SLP_TOF          = 0x00001000;
    int PTRSTAT_SLP_BOF          = 0x00002000;
    int PTRSTAT_SLP_SELECTED     = 0x00010000;
    int PTRSTAT_SLP_WAITING      = 0x00020000;
    int PTRSTAT_AUTORECOVER_FAULT= 0x00100000;
    int PTRSTAT_MOTOR_FAULT      = 0x00200000;
    int PTRSTAT_KNIFE_FAULT      = 0x00400000;
    int PTRSTAT_FAULT            = 0x00800000;
    int PTRSTAT_FAILURE          = 0x01000000;
    int PTRSTAT_DRAWER1_OPEN     = 0x10000000;
    int PTRSTAT_DRAWER2_OPEN     = 0x20000000;
    /**
     * Masks select groups of the flags above: 0x0F covers OFF and ERROR, 0xFF0 covers the cover
     * and paper bits, 0x33000 is TOF|BOF|SELECTED|WAITING, and DRAWERS is DRAWER1|DRAWER2.
     */
    int PTRSTAT_MASK_STATES           = 0x0000000F;
    int PTRSTAT_MASK_SENSORS          = 0x00000FF0;
    int PTRSTAT_MASK_SLIP_STATES      = 0x00033000;
    int PTRSTAT_MASK_FAULTS           = 0x0FF00000;
    /**
     * This is PTRSTAT_MASK_FAULTS without PTRSTAT_AUTORECOVER_FAULT: 0x0FF00000 minus 0x00100000
     * gives 0x0FE00000.
     */
    int PTRSTAT_MASK_UNRECOVERABLE_FAULTS = 0x0FE00000;
    int PTRSTAT_MASK_DRAWERS          = 0x30000000;
    /**
     * This is the int sign bit, so a status word with it set is negative; test it with &, not with
     * a sign comparison.
     */
    int PTRSTAT_FLAG             = 0x80000000;

    int NCRDIO_PTR_RAW_OUTPUT = 106;
    int NCRDIO_PTR_SET_UD_KANJI_CHAR = 108;
    int NCRDIO_PTR_SENSOR_STATUS = 109;
    /**
     * Each sensor identifier is one bit within 0x00F00000, and each reading ORs a state of 1 or 2
     * into the low bits, e.g. PTR_PPS_No_Paper = 0x00200000 | 0x0002 = 0x00200002. Masking a
     * reading with 0x00F00000 recovers the sensor.
     */
    int PTR_Cabinet_Door_Switch = 0x00100000;
    int PTR_Presenter_Paper_Sensor = 0x00200000;
    int PTR_Cabinet_Paper_Chute = 0x00400000;
    int PTR_Presenter_Orientation = 0x00800000;
    int PTR_CDS_Door_Open = (PTR_Cabinet_Door_Switch | 0x0001);
    int PTR_CDS_Door_Closed = (PTR_Cabinet_Door_Switch | 0x0002);
    int PTR_PPS_Paper_Present = (PTR_Presenter_Paper_Sensor | 0x0001);
    int PTR_PPS_No_Paper = (PTR_Presenter_Paper_Sensor | 0x0002);
    int PTR_CPC_Paper_Present = (PTR_Cabinet_Paper_Chute | 0x0001);
    int PTR_CPC_No_Paper = (PTR_Cabinet_Paper_Chute | 0x0002);
    int PTR_PO_Rotated_90 = (PTR_Presenter_Orientation | 0x0001);
    int PTR_PO_Normal = (PTR_Presenter_Orientation | 0x0002);

    int NCRDIO_PTR_AUTOEJECT_TIMEOUT = 110;
    int NCRDIO_PTR_EJECT_RECEIPT = 111;
    int NCRDIO_PTR_RAW_OUTIN = 114;

    int NCRDIO_PTR_GET_KIOSK_STATUS = 116;
    /**
     * These bits reuse positions already held by the printer status flags (PTRSTAT_PPS_EMPTY and
     * PTRSTAT_OFF_STATE are both 0x1), so test them only against the status word they came from.
     */
    int PTRSTAT_PPS_EMPTY = 0x00000001;
    int PTRSTAT_PO_ROTATED = 0x00000002;
    int PTRSTAT_CPC_EMPTY = 0x00000004;
    int PTRSTAT_PTR_RESET = 0x00000008;
    int PTRSTAT_PRESENTER_ERR = 0x00000010;
    int PTRSTAT_PAPER_JAM = 0x00000020;
    int PTRSTAT_CDS_OPEN = 0x00000040;
    int PTRSTAT_BMD_FAILURE = 0x00000080;
    int PTRSTAT_HEAD_FAILURE = 0x00000100;
    /**
     * This is the same bit as PTRSTAT_FLAG, the int sign bit.
     */
    int PTRSTAT_KNIFE_CUT = 0x80000000;

    int NCRDIO_PTR_2ST_PAPER_TYPE = 122;
    int PTR_2ST_PAPER_UNKNOWN = 0;
    int PTR_2ST_PAPER_SINGLE = 1;
    int PTR_2ST_PAPER_DOUBLE = 2;

    int NCRDIO_PTR_SET_PAPER_LOW = 126;
    int NCRDIO_PTR_SET_BLACK_MARK = 127;
    int NCRDIO_PTR_SET_MINIMUM_REC_LEN = 130;

    int NCRDIO_PTR_SET_REC_RETAIN_LEN = 131;

    int NCRDIO_PTR_SLIP_CHANGE_SIDE = 121;  //! Same as PTR_DI_SLIP_CHANGE_SIDE
    int PTR_DI_SLIP_CHANGE_SIDE = 121;

    int NCRDIO_PTR_QR_MODEL = 140;
    int PTR_PARAM_QR_MODEL_1 = 0x0001;
    int PTR_PARAM_QR_MODEL_2 = 0x0002;

    int NCRDIO_PTR_QR_ERROR_LEVEL = 141;
    int PTR_PARAM_QR_ERR_LVL_L = 0x0001;
    int PTR_PARAM_QR_ERR_LVL_M = 0x0002;
    int PTR_PARAM_QR_ERR_LVL_Q = 0x0003;
    int PTR_PARAM_QR_ERR_LVL_H = 0x0004;

    int NCRDIO_PTR_QR_SIZE = 142;
    /**
     * Sizes 1 to 16 lie between MIN and MAX; 0 falls outside that range and is named as the
     * default.
     */
    int PTR_PARAM_QR_SIZE_DEFAULT = 0;
    int PTR_PARAM_QR_SIZE_MIN = 1;
    int PTR_PARAM_QR_SIZE_MAX = 16;

    int NCRDIO_PTR_THAI_SP_COMP = 145;
    int PTR_PARAM_SP_COMP_DISABLE = 0;
    int PTR_PARAM_SP_COMP_ENABLE = 1;

    int NCRDIO_PTR_ENABLE_PARTIALCUT = 146;
    int NCRDIO_PTR_BEZEL_CONTROL_REQUEST = 147;
    int NCRDIO_PTR_SET_BEZEL_LED_MODE = 148;

    int NCRDIO_PTR_GS_BITMAP_PRINT = 149;
    int NCRDIO_PTR_ENABLE_WATERMARK_PRINTING = 150;
    int NCRDIO_PTR_DISABLE_WATERMARK_PRINTING = 151;

    int NCRDIO_DEVICE_GET_CCL_DATA = 401;

    int NCR_PTR_DIOE_SENSOR_UPDATE = 1;
    int NCR_PTR_DIOE_2ST_PAPER_SENSOR = 0x10;

    int NCR_EPTR = 10000;

    /**
     * Error codes are offsets from NCR_EPTR, e.g. NCR_EPTR_RPM_NOT_READY = 10000 + 154 = 10154.
     */
    int NCR_EPTR_RPM_NOT_READY = (NCR_EPTR + 154);
    int NCR_EPTR_CDS_DOOR_OPEN = (NCR_EPTR + 155);
    int NCR_EPTR_RPM_MECH_ERROR = (NCR_EPTR + 156);
    int NCR_EPTR_RPM_PAPER_JAM = (NCR_EPTR + 157);
    int NCR_EPTR_RPM_BLACK_MARK = (NCR_EPTR + 158);
    int NCR_EPTR_PRINT_HEAD_FAILURE = (NCR_EPTR + 159);

    int NCR_EPTR_2ST_MODE = (NCR_EPTR + 170);

    int NCR_EPTR_QR_ERRLVL_NOTVALID = (NCR_EPTR + 180);
    int NCR_EPTR_QR_INVALID_BARCODE_DATA = (NCR_EPTR + 181);
    int NCR_EPTR_QR_TOO_MANY_CHARACTERS = (NCR_EPTR + 182);

    /**
     * These are configuration key names; by its name, NCR_PTR_DEFAULT_ASYNC_BLOCK_SIZE pairs the
     * value 10 with the AsyncBlockSize key.
     */
    String NCR_PTR_CONFIG_ASYNC_BLOCK_SIZE = "AsyncBlockSize";
    int NCR_PTR_DEFAULT_ASYNC_BLOCK_SIZE = 10;

    String NCR_PTR_CONFIG_MODEL_NAME = "Model.Model";

    /**
     * The final static modifiers add nothing, because every interface field is already public,
     * static and final.
     */
    final static String CONFIG_GRAY_SCALE_BITMAP_PRINTING = "GSBitmapPrinting";
    final static String CONFIG_WATERMARK_PRINTING_ENABLED = "GSWaterMarkPrintingEnabled";
    final static String CONFIG_GS_WATERMARK_IMAGE = "GSWaterMarkImage";
    final static String CONFIG_GS_WATERMARK_ALIGNMENT = "GSWaterMarkAlignment";

    int NCR_PTR_IGNORE_ALIGNMENT = -4;
}
