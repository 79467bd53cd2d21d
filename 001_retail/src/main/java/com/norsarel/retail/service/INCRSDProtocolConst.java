package com.norsarel.retail.service;

/**
 * Message ids are grouped by high byte: requests use 0x00xx, responses 0x01xx (256 is 0x0100),
 * notifications 0x02xx and additional messages 0x03xx. New ids belong in the block of their kind.
 * The ids are shorts, so any value must fit in 16 signed bits.
 */
interface INCRSDProtocolConst
{
    //
    // Service Discovery Request Messages sent INTO the Service Discovery

    // Heartbeat message request:
    //    Used to confirm the Service Discovery Provider is still active and the connection is available.
    static final short MESSAGE_ID_HEARTBEAT                     = 0;

        
    // Local Service Discovery Client online request:
    //    Used during initial connection of a Service Discovery Client.
    static final short MESSAGE_ID_SD_ONLINE                     = 1;

        
    // Service Discovery Provider online request:
    //    Used whenever a Service Discovery Provider connects to the Service Discovery.
    static final short MESSAGE_ID_SDP_ONLINE                     = 2;

        
    // Connection Request to a SD provider:
    //    Used to request connection to a Service Discovery Provider endpoint.
    static final short MESSAGE_ID_CONNECT_PROVIDER                         = 3;

        
    // Start connecting to service provider request:
    //    Used to start trying to connect with the specified endpoint.
    static final short MESSAGE_ID_START_CONNECTING_PROVIDERS                = 4;
        
    // Stop connection to service provider request:
    //    Used to stop trying to connect with the specified (non-connected) provider endpoint.
    static final short MESSAGE_ID_STOP_CONNECTING_PROVIDERS                 = 5;

        
    // Provider Online Request:
    //    Used to notify a Service Discovery Client that a provider is back online.
    static final short MESSAGE_ID_PROVIDER_ONLINE                           = 6;

        
    // Provider Offline Request:
    //    Used to notify a Service Discovery Client that a provider is offline.
    static final short MESSAGE_ID_PROVIDER_OFFLINE                          = 7;

        
    // Envelope Request:
    //    Used to send an envelope to another partner.
    static final short MESSAGE_ID_ENVELOPE                                  = 8;


    //
    // Service Discovery Responses

    // Heartbeat Response
    static final short MESSAGE_ID_HEARTBEAT_RESPONSE =  256;

        
    // ACK Response:
    //    Generic message ACKnowledgement response
    static final short MESSAGE_ID_ACK = 257;      

        
    // Status Response
    static final short MESSAGE_ID_STATUS_RESPONSE = 258;


    // Status ID Response
    static final short MESSAGE_ID_STATUS_ID_RESPONSE = 259;


    // Status with Address Response
    static final short MESSAGE_ID_STATUS_ADDRESS_RESPONSE = 260;

        
    // SD Online Response:
    //    Sent after an SD Online Request.
    static final short MESSAGE_ID_SD_ONLINE_RESPONSE = 261;

        
    // SDP Online Response:
    //    Sent after an SDP Online Request.
    static final short MESSAGE_ID_SDP_ONLINE_RESPONSE = 262;

        
    // 
    //    Service Discovery Notifications
    static final short MESSAGE_ID_PROXY_CONNECTED                           = (short) (0x0200);
    /**
     * Notification ids run consecutively from 0x0200. A new notification takes the next free
     * value, because reusing one would make two messages indistinguishable.
     */
    static final short MESSAGE_ID_PROVIDER_CONNECTED                        = (short) (0x0201);
    static final short MESSAGE_ID_SD_OFFLINE                                = (short) (0x0202);
    static final short MESSAGE_ID_SDP_OFFLINE                               = (short) (0x0203);
    static final short MESSAGE_ID_SDM_OFFLINE                               = (short) (0x0204);
    static final short MESSAGE_ID_SDM_RESTORED                              = (short) (0x0205);
    static final short MESSAGE_ID_PARTNER_DISCONNECTED                      = (short) (0x0206);
        

    // 
    //  Additional Service Discovery messages
    //    
    static final short MESSAGE_ID_DISCOVER_SDM                              = (short) (0x0300);
    /**
     * The response id is the request id plus one (0x0300 and 0x0301). A new discover pair should
     * keep that pattern.
     */
    static final short MESSAGE_ID_DISCOVER_SDM_RESPONSE                     = (short) (0x0301);        


    /**
     * Major and minor version are held as single bytes, so each must stay within 0..127.
     */
    static final byte PROTOCOL_MAJOR_VERSION             = 2;
    static final byte PROTOCOL_MINOR_VERSION             = 0;
}
