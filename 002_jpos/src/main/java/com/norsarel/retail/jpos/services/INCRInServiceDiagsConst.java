/*
 * Collects constants for the In-Service Diagnostics exchange: short message IDs, int status codes
 * and interface version, and two names.
 */
package com.norsarel.retail.jpos.services;

/**
 * Contains the necessary constants for the In-Service Diagnostics interface.
 */

public interface INCRInServiceDiagsConst
{
    //Message IDs
    public static final short MESSAGE_ID_GET_EXCLUSIVE_ACCESS = 0x0000;
    public static final short MESSAGE_ID_RELEASE_EXCLUSIVE_ACCESS = 0x0001;
    public static final short MESSAGE_ID_RUN_TEST = 0x0002;

    /**
     * Response message IDs, kept in a separate range from the request IDs above.
     */
    public static final short MESSAGE_ID_PROXY_INFORMATION = 0x0032;
    public static final short MESSAGE_ID_BOOLEAN_RESPONSE = 0x0033;
    public static final short MESSAGE_ID_ACK_RESPONSE = 0x0034;
    public static final short MESSAGE_ID_STATUS_STRING_RESPONSE = 0x0035;


    //Status Return Codes
    public static final int STATUS_SUCCESS = 0x00000000;
    /**
     * Nonzero status codes report a bad test number or bad parameters.
     */
    public static final int STATUS_INVALID_TEST_ID = 0x00000001;
    public static final int STATUS_INVALID_TEST_PARAMETERS = 0x00000002;

    //Versions
    public static final int CURRENT_INTERFACE_VERSION = 0x01000000;

    //Constants
    public static final String INTERFACE_NAME = "InServiceDiags";
    /**
     * API name, alongside the interface name above.
     */
    public static final String API_JAVAPOS = "JavaPOS";
}
