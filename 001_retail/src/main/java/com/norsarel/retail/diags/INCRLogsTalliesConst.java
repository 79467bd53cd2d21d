/*
 * Shared constants for the logs and tallies protocol: message ids, response status codes, protocol
 * versions, service support flags, event-log types and the provider name. Log ids run from 0 to 6
 * and tally ids from 256 to 268, so the two services' ids never overlap in one message id space,
 * and the version-info id 0xffff sits outside both ranges.
 */
package com.norsarel.retail.diags;

/**
 * This interface defines the messages that could be sent between client and provider
 * for both LOGS and TALLIES service, according to the protocol.
 */
public interface INCRLogsTalliesConst
{
    // this are Logs messages
    public static final int MESSAGE_ID_RESPONSE = 0;
    public static final int MESSAGE_ID_OPEN_LOG = 1;
    public static final int MESSAGE_ID_CLOSE_LOG = 2;
    public static final int MESSAGE_ID_LOG_EVENT = 3;
    public static final int MESSAGE_ID_GET_LOG_RESOLUTION = 4;                     //4
    public static final int MESSAGE_ID_GET_LOG_INTRESOLUTION = 5;                  //5
    public static final int MESSAGE_ID_FORCE_TERMINATION = 6;                  //6
    // this are Tallies messages
    public static final int TALLY_BASE_ID                       = 256;          // Minimum value for all tally message IDs
    /**
     * Offsets run from 0 to 12, so MESSAGE_ID_GET_TALLY_WINDOW, at 256 + 12 = 268, is the highest
     * tally id.
     */
    public static final int MESSAGE_ID_OPEN_TALLY               = TALLY_BASE_ID + 0;
    public static final int MESSAGE_ID_CLOSE_TALLY              = TALLY_BASE_ID + 1;
    public static final int MESSAGE_ID_REGISTER_TALLY           = TALLY_BASE_ID + 2;
    public static final int MESSAGE_ID_INCREMENT_TALLY          = TALLY_BASE_ID + 3;
    public static final int MESSAGE_ID_FLUSH_TALLIES            = TALLY_BASE_ID + 4;
    public static final int MESSAGE_ID_DELETE_TALLY             = TALLY_BASE_ID + 5;
    public static final int MESSAGE_ID_SET_TALLY                = TALLY_BASE_ID + 6;
    public static final int MESSAGE_ID_GET_TALLY                = TALLY_BASE_ID + 7;
    public static final int MESSAGE_ID_SET_TALLY_THRESHOLD      = TALLY_BASE_ID + 8;
    public static final int MESSAGE_ID_GET_TALLY_THRESHOLD      = TALLY_BASE_ID + 9;
    public static final int MESSAGE_ID_GET_TALLY_TRAP           = TALLY_BASE_ID + 10;
    public static final int MESSAGE_ID_TRAP_CONFIG_CHANGED      = TALLY_BASE_ID + 11;
    public static final int MESSAGE_ID_GET_TALLY_WINDOW         = TALLY_BASE_ID + 12;
    /**
     * 0xffff is 65535, the largest 16-bit value.
     */
    public static final int MESSAGE_ID_VERSION_INFO             = 0xffff;
    // these are response status
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;
    public static final int STATUS_UNKNOWN_MESSAGE = 2;
    public static final int STATUS_PROXY_NOT_AVAILABLE = 3;
    public static final int STATUS_EVENTLOGGING_NOT_SUPPORTED   = 4;
    public static final int STATUS_TALLIES_NOT_SUPPORTED   = 5;
    public static final int STATUS_ALREADY_INITIALIZED   = 6;
    public static final int STATUS_COULD_NOT_TRANSMIT_MESSAGE   = 7;
    public static final int STATUS_PROVIDER_NOT_AVAILABLE   = 8;
    public static final int STATUS_INVALID_PARAMETER   = 9;

    //protocol versions
    public static final int LOGS_PROTOCOL_MAJOR_VERSION = 1;
    public static final int LOGS_PROTOCOL_MINOR_VERSION = 0;
    public static final int TALLIES_PROTOCOL_MAJOR_VERSION = 1;
    public static final int TALLIES_PROTOCOL_MINOR_VERSION = 0;

    // these are service support flags
    public static final int LOGS_SUPPORTED = 1;
    public static final int TALLIES_SUPPORTED = 1 << 1;
    public static final int ENHANCED = 1 << 16;
    //enable all logs events and types
    public static final int DEFAULT_LOGGING = (0xffff);

    /**
     * Each type is its own bit, so several types can be combined in one mask.
     */
    public static final int EVENTLOG_ERROR_TYPE                         = 0x01;
    public static final int EVENTLOG_WARNING_TYPE                       = 0x02;
    public static final int EVENTLOG_INFORMATION_TYPE                   = 0x04;

    // provider name
    public static final String PROVIDER_NAME = "NCRLogsTallies";
}
