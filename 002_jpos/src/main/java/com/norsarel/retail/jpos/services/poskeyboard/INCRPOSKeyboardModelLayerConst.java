package com.norsarel.retail.jpos.services.poskeyboard;

/**
 * This interface defines constants that are shared between the POSKeyboard Device Service
 * and the POSKeyboard Model Layer.
 */
public interface INCRPOSKeyboardModelLayerConst
{
    /**
     * Message ID base for POSKeyboard messages.
     */
    public static short POS_KEYBOARD_MESSAGE_BASE = 0x6200;

    /**
     * Message ID for clear keyboard input messages.
     */
    public static short MESSAGE_ID_CLEAR_KEYBOARD_DATA = 0x6200;

    /**
     * Message ID for keyboard data messages.
     */
    public static short MESSAGE_ID_KEYBOARD_DATA = (short) (POS_KEYBOARD_MESSAGE_BASE + 128);

    /**
     * Device-specific numeric property ID for the CapKeyUP property.
     */
    public static final short NUM_PROP_ID_CAP_KEY_UP = 100;

    /**
     * Device-specific numeric property ID for the EventTypes property.
     */
    public static final short NUM_PROP_ID_KEY_EVENTS = 101;

    /**
     * Common interface name for POSKeyboard Model Layer service object proxies.
     */
    public static final String POSKEYBOARD_MODEL_LAYER_INTERFACE_NAME = "ANCRPOSKeyboardModel";

    /**
     * The POSKeyboard Device Service protocol's major version number.
     */
    public static final byte PROTOCOL_MAJOR_VERSION = 1;

    /**
     * The POSKeyboard Device Service protocol's minor version number.
     */
    public static final byte PROTOCOL_MINOR_VERSION = 0;

    /* Keyboard Event types */

    /**
     * Inidicates that the event indicated by this POSKeyboardDataEvent object
     * was a key-up event.
     * <p>
     */
    public static final short KE_KEY_UP = 1;

    /**
     * Inidicates that the event indicated by this POSKeyboardDataEvent object
     * was a key-down event.
     * <p>
     */
    public static final short KE_KEY_DOWN = 2;

}
