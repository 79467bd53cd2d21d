package com.norsarel.retail.jpos.services.pinpad;

/**
 * PINPad model layer constants.
 */
interface INCRPINPadModelLayerConst
{
    //Model layer interface name
    public static final String  MODEL_LAYER_INTERFACE_NAME = "ANCRPINPadModel";

    //Current supported model layer interface version
    public static final byte    PROTOCOL_MAJOR_VERSION   = 1;
    /**
     * The service returns this major/minor pair from getDeviceSpecificProtocolMajorVersion and
     * getDeviceSpecificProtocolMinorVersion, so changing either changes the version the service
     * reports for the model layer interface.
     */
    public static final byte    PROTOCOL_MINOR_VERSION   = 0;

    // string property IDs
    static final short STR_PROP_ID_ACCOUNT_NUMBER = 100;
    static final short STR_PROP_ID_AMOUNT = 101;
    static final short STR_PROP_ID_MERCHANT_ID = 102;
    static final short STR_PROP_ID_TERMINAL_ID = 103;
    static final short STR_PROP_ID_PINPAD_SYSTEM = 104;

    // numeric property IDs
    static final short NUM_PROP_ID_MAX_PIN_LENGTH = 100;
    /**
     * Numeric IDs reuse the values 100 to 104 of the string IDs. Only the property call the ID is
     * passed to tells the two sets apart, so an ID from the wrong set reaches a different
     * property.
     */
    static final short NUM_PROP_ID_MIN_PIN_LENGTH = 101;
    static final short NUM_PROP_ID_PIN_ENTRY_ENABLED = 102;
    static final short NUM_PROP_ID_TRANSACTION_TYPE = 103;
    static final short NUM_PROP_ID_TRANSACTION_HOST = 104;

    // Message ID's sent to the model layer
    static final short MESSAGE_ID_DO_ENABLE_PIN_ENTRY = 100;
    static final short MESSAGE_ID_DO_END_EFT_TRANSACTION = 101;

    // Message ID's received from the model layer
    static final short MESSAGE_ID_PINPAD_DATA = 600;

}
