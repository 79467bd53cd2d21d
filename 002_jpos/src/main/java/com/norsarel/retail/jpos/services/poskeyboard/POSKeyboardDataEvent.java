package com.norsarel.retail.jpos.services.poskeyboard;

/**
 * This class captures data required to describe a JavaPOS POSKeyboardDataEvent object.
 * It is used to queue the event so that it can be fired later.
 */
public class POSKeyboardDataEvent {
    /**
     * The POSKeyData to fire with the POSKeyboardDataEvent.
     */
    private int nKeyData;

    /**
     * The received POSKey event type (key up or key down) that this
     * POSKeyboardDataEvent will put in the POSKeyEventType property.
     */
    private boolean bKeyPress;

    /**
     * Creates a new POSKeyboardDataEvent class instance.
     *
     * @param nKeyData  POS key data to be fired in the POSKeyboardDataEvent
     * when it is delivered to the application
     * @param bKeyPress POSKeyEventType to fire in the POSKeyboardDataEvent
     * when it is delivered to the application
     */
    public POSKeyboardDataEvent(int nKeyData, boolean bKeyPress) {
        // bKeyPress is true for a key-down. POSKeyboardService.fireDataEvent turns true into
        // KBD_KET_KEYDOWN and false into KBD_KET_KEYUP.
        this.nKeyData = nKeyData;
        this.bKeyPress = bKeyPress;
    }

    /**
     * Retrieves the key data.
     *
     * @return the POSKeyData to be placed in the fired POSKeyboardDataEvent
     */
    public int getKeyData() {
        return nKeyData;
    }

    /**
     * Determines whether this data event represents a key-down event.
     *
     * @return false if the POSKeyboardDataEvent fired for this object
     * should have KBD_KET_KEYUP in its POSKeyEventType;
     * true if the POSKeyboardDataEvent fired for this object
     * should have KBD_KET_KEYDOWN
     */
    public boolean isKeyPress() {
        return bKeyPress;
    }

    /**
     * Builds a String that represents the POSKeyboardDataEvent.
     *
     * @return a String describing this POSKeyboardDataEvent object
     */
    public String toString() {
        //-- Build the string.
        StringBuffer sb = new StringBuffer();
        sb.append("POSKeyboardDataEvent: Key ");
        // Key data 26 with bKeyPress true gives "POSKeyboardDataEvent: Key press, key data 0x1a".
        // A negative value prints as eight hex digits, so -1 gives ffffffff.
        sb.append(bKeyPress ? "press" : "release");
        sb.append(", key data 0x");
        sb.append(Integer.toHexString(nKeyData));

        //-- Return the string.
        return sb.toString();
    }
}
