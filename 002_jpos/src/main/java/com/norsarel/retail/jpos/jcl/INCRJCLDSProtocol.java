/*
 * Constants shared by the JCL proxy and its provider. Each message starts with one of these 16-bit
 * ids as its first short. The service name is used to find the provider, and the version bytes are
 * what the proxy announces when it connects.
 */
package com.norsarel.retail.jpos.jcl;

public interface INCRJCLDSProtocol 
{
  // Message ids
  public static final short MESSAGE_ID_VERSION_INFO                  = 0x4400;
  public static final short MESSAGE_ID_CREATE_ENTRY                  = 0x4401;
  public static final short MESSAGE_ID_OPEN_ENTRY                    = 0x4402;
  public static final short MESSAGE_ID_DELETE_ENTRY                  = 0x4403;
  public static final short MESSAGE_ID_LIST_ENTRIES                  = 0x4404;
  public static final short MESSAGE_ID_DELETE_PROPERTY               = 0x4405;
  public static final short MESSAGE_ID_DELETE_PROPERTIES_PARTIAL     = 0x4406;
  public static final short MESSAGE_ID_SET_PROPERTY_VALUE            = 0x4407;
  public static final short MESSAGE_ID_SAVE_JCL                      = 0x4420;
  /**
   * Ids 0x4480 to 0x4482 tag the replies the proxy sends back. Apart from VERSION_INFO, the other
   * ids are requests the proxy receives, and RELOAD_JCL is the only one that gets no reply.
   */
  public static final short MESSAGE_ID_STATUS_RESPONSE               = 0x4480;
  public static final short MESSAGE_ID_STRING_LIST_RESPONSE          = 0x4481;
  public static final short MESSAGE_ID_ENTRY_RESPONSE                = 0x4482;
  public static final short MESSAGE_ID_RELOAD_JCL                    = 0x44c0;
  
  // Service name
  public static final String SERVICE_NAME = "NCRJCLConfigDataSource";

  /**
   * Sent as two single bytes after MESSAGE_ID_VERSION_INFO when the proxy initializes.
   */
  public static final byte PROTOCOL_MAJOR_VERSION = 0x01;
  public static final byte PROTOCOL_MINOR_VERSION = 0x01;
}
