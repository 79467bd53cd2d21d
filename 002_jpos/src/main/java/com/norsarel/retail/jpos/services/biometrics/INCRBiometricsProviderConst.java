/*
 * Constants for the biometrics service's exchange with its model layer: message IDs, numeric
 * property IDs, the model-layer interface name and the protocol version. Each message ID is the
 * base plus an offset, and the offsets form three ranges: requests at 0 to 7, responses from 0x80
 * and events from 0xC0. Keeping the ranges apart lets a receiver tell a message's kind from its
 * offset alone.
 */
package com.norsarel.retail.jpos.services.biometrics;

interface INCRBiometricsProviderConst
{
    /**
     * Every message ID below is this base plus an offset, cast back to short; the highest, 0x5100
     * + 0xC4 = 0x51C4, still fits in a positive short.
     */
    public static final short BIOMETRICS_MESSAGE_BASE = 0x5100; 

    public static final short MESSAGE_ID_BEGIN_ENROLL_CAPTURE =
        (short)(BIOMETRICS_MESSAGE_BASE + 0); 
    public static final short MESSAGE_ID_BEGIN_VERIFY_CAPTURE =
        (short)(BIOMETRICS_MESSAGE_BASE + 1); 
    public static final short MESSAGE_ID_END_CAPTURE =
        (short)(BIOMETRICS_MESSAGE_BASE + 2); 
    public static final short MESSAGE_ID_IDENTIFY =
        (short)(BIOMETRICS_MESSAGE_BASE + 3); 
    public static final short MESSAGE_ID_IDENTIFY_MATCH =
        (short)(BIOMETRICS_MESSAGE_BASE + 4); 
    public static final short MESSAGE_ID_PROCESS_PREMATCH_DATA =
        (short)(BIOMETRICS_MESSAGE_BASE + 5); 
    public static final short MESSAGE_ID_VERIFY =
        (short)(BIOMETRICS_MESSAGE_BASE + 6); 
    public static final short MESSAGE_ID_VERIFY_MATCH =
        (short)(BIOMETRICS_MESSAGE_BASE + 7); 
    
    /**
     * Responses start at offset 0x80, clear of the request IDs at offsets 0 to 7.
     */
    public static final short MESSAGE_ID_STATUS_RESPONSE =
        (short)(BIOMETRICS_MESSAGE_BASE + 0x80); 
    public static final short MESSAGE_ID_RANKING_RESPONSE =
        (short)(BIOMETRICS_MESSAGE_BASE + 0x81); 
    public static final short MESSAGE_ID_BIR_RESPONSE =
        (short)(BIOMETRICS_MESSAGE_BASE + 0x82); 
    public static final short MESSAGE_ID_VERIFY_RESPONSE =
        (short)(BIOMETRICS_MESSAGE_BASE + 0x83); 

    /**
     * Events start at offset 0xC0, so event IDs cannot collide with request or response IDs.
     */
    public static final short MESSAGE_ID_CACHE_PROPERTIES_EVENT =
        (short)(BIOMETRICS_MESSAGE_BASE + 0xC0); 
    public static final short MESSAGE_ID_INITIAL_PROPERTY_VALUES_EVENT =
        (short)(BIOMETRICS_MESSAGE_BASE + 0xC1); 
    public static final short MESSAGE_ID_STATUS_EVENT =
        (short)(BIOMETRICS_MESSAGE_BASE + 0xC2); 
    public static final short MESSAGE_ID_BIR_EVENT =
        (short)(BIOMETRICS_MESSAGE_BASE + 0xC3); 
    public static final short MESSAGE_ID_RAW_SENSOR_DATA_EVENT =
        (short)(BIOMETRICS_MESSAGE_BASE + 0xC4); 

    /**
     * Numeric property IDs are a separate numbering from the message IDs and start at 100.
     */
    public static final short NUM_PROP_ID_ALGORITHM = 100;
    public static final short NUM_PROP_ID_REAL_TIME_DATA_ENABLED = 101;
    public static final short NUM_PROP_ID_SENSOR_COLOR = 102;
    public static final short NUM_PROP_ID_SENSOR_ORIENTATION = 103;
    public static final short NUM_PROP_ID_SENSOR_TYPE = 104;

    public static final String MODEL_LAYER_INTERFACE_NAME = "ANCRBiometricsModel";

    // Transceiver Version
    public final static byte PROTOCOL_MAJOR_VERSION = 1;
    /**
     * Paired with PROTOCOL_MAJOR_VERSION to give protocol version 1.0.
     */
    public final static byte PROTOCOL_MINOR_VERSION = 0;

}
