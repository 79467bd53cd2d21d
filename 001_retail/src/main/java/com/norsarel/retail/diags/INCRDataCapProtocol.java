/*
 * Message ids, service name and protocol version 1.3 for the data-capture protocol. The ids fall
 * in three groups by high byte, 0x05, 0x06 and 0x07, and within each group are numbered upward
 * from zero.
 */
package com.norsarel.retail.diags;

public interface INCRDataCapProtocol
{
    static final short MESSAGE_ID_MASTER_ONLINE = 0x0500;
    static final short MESSAGE_ID_MODULE_ONLINE = 0x0501;
    static final short MESSAGE_ID_MODULE_OFFLINE = 0x0502;
    static final short MESSAGE_ID_TRACE_LINE = 0x0503;

    static final short MESSAGE_ID_SET_MASK_AND_LEVEL = 0x0600;

    static final short MESSAGE_ID_RESPONSE_ACK = 0x0700;
    static final short MESSAGE_ID_RESPONSE_MASTER_ONLINE = 0x0701;
    static final short MESSAGE_ID_RESPONSE_MASK_AND_LEVEL = 0x0702;
    static final short MESSAGE_ID_RESPONSE_BOOLEAN = 0x0703;


    static final String SERVICE_NAME = "DataCapture";

    static final byte PROTOCOL_MAJOR_VERSION = 1;
    static final byte PROTOCOL_MINOR_VERSION = 3;
}
