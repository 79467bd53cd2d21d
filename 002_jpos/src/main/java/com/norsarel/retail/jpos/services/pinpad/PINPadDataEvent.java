package com.norsarel.retail.jpos.services.pinpad;

/**
 * Simple container class for the PIN pad data event information.
 */
public class PINPadDataEvent
{
    // instance variables
    private String additionalSecurityInformation;
    /**
     * Both fields hold exactly what the caller passed, including null. The service returns them
     * unchanged from its getters once the event has been fired.
     */
    private String encryptedPIN;

    /**
     * Creates a new instance of PINPadDataEvent
     * @param additionalSecurityInformationValue the additional security information
     * @param encryptedPINValue the encrypted PIN
     */
    public PINPadDataEvent(String additionalSecurityInformationValue, String encryptedPINValue)
    {
        // The constructor takes the security information first and the PIN second, the reverse of
        // the order handlePINPadData reads them from the message. Swapping the arguments would
        // cross the two values without any error.
        additionalSecurityInformation = additionalSecurityInformationValue;
        encryptedPIN = encryptedPINValue;
    }

    /**
     * Gets the additional security information.
     */
    public String getAdditionalSecurityInformation ()
    {
        return (additionalSecurityInformation);
    }

    /**
     * Sets the additional security information.
     * @param additionalSecurityInformationValue the new additional security information
     */
    public void setAdditionalSecurityInformation (String additionalSecurityInformationValue)
    {
        additionalSecurityInformation = additionalSecurityInformationValue;
    }

    /**
     * Gets the encrypted PIN.
     */
    public String getEncryptedPIN ()
    {
        return (encryptedPIN);
    }

    /**
     * Sets the encrypted PIN.
     * @param encryptedPINValue the new encrypted PIN
     */
    public void setEncryptedPIN (String encryptedPINValue)
    {
        encryptedPIN  = encryptedPINValue;
    }
}
