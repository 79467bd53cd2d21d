/*
 * Package-private constants for talking to a MICR model layer: command and event message IDs, a
 * numeric property ID, check action arguments, country and check type codes, status codes, the
 * interface name and protocol version 1.0. Only types in this package can see them.
 * MICRDataEvent.reset uses CT_UNKNOWN and CC_UNKNOWN as its empty state.
 */
package com.norsarel.retail.jpos.services.micr;

interface INCRMICRModelLayerConst
{
   // Message IDs
   static final short MESSAGE_ID_DO_CHECK_ACTION                         = 100;
   static final short MESSAGE_ID_CLEAR_EXCEPTION_STRINGS                 = 101;
   static final short MESSAGE_ID_CLEAR_CONFIGURED_EXCEPTION_STRINGS      = 102;
   static final short MESSAGE_ID_ADD_EXCEPTION_STRING                    = 103;
   static final short MESSAGE_ID_SET_REMOVE_NON_DIGITS_FROM_ACCOUNT_NUMBERS = 104;
   static final short MESSAGE_ID_SET_REMOVE_NON_DIGITS_FROM_TRANSIT_NUMBERS = 105;

   static final short MESSAGE_ID_MICR_DATA                               = 600;
   static final short MESSAGE_ID_MICR_ERROR                              = 601;

   //String Property Identifiers
   // None

   //Numeric Property Identifiers

   static final short NUM_PROP_ID_SUPPORTS_PRINTING_AFTER_MICR_READ      = 100;

   // Arguments telling the model layer which check action to perform
   static int ACTION_BEGIN_INSERTION               = 0;
   static int ACTION_END_INSERTION                 = 1;
   static int ACTION_BEGIN_REMOVAL                 = 2;
   static int ACTION_END_REMOVAL                   = 3;

   /**
    * MICRDataEvent.toString names only codes 0 to 3, so CC_CMC7 (4) and CC_OTHER (5) print as
    * their numbers.
    */
   static final int CC_UNKNOWN                     = 0;
   static final int CC_USA                         = 1;
   static final int CC_CANADA                      = 2;
   static final int CC_MEXICO                      = 3;
   static final int CC_CMC7                        = 4;
   static final int CC_OTHER                       = 5;

   static final int CT_UNKNOWN                     = 0;
   static final int CT_PERSONAL                    = 1;
   static final int CT_BUSINESS                    = 2;

   /**
    * Status codes run from 200 to 218 without gaps.
    */
   static final int STATUS_COMMUNICATION_FAILURE            = 200;
   static final int STATUS_BAD_CONFIGURATION                = 201;
   static final int STATUS_FAILED_THREAD_CREATION           = 202;
   static final int STATUS_DEVICE_OFFLINE                   = 203;
   static final int STATUS_DEVICE_IN_ERROR_STATE            = 204;
   static final int STATUS_PTR_FAULT                        = 205;
   static final int STATUS_NO_CHECK_PRESENT                 = 206;
   static final int STATUS_CHECK_STILL_INSERTED             = 207;
   static final int STATUS_UNKNOWN_CHECK_ERROR              = 208;
   static final int STATUS_INVALID_CHECK_ACTION             = 209;
   static final int STATUS_COVER_OPEN                       = 210;
   static final int STATUS_LOW_MEMORY                       = 211;
   static final int STATUS_NO_MICR_READER                   = 212;
   static final int STATUS_MICR_READ_BAD_DATA               = 213;
   static final int STATUS_MICR_READ_NO_CHECK_PRESENT       = 214;
   static final int STATUS_MICR_READ_CHECK_JAMMED           = 215;
   static final int STATUS_MICR_READ_NO_MICR_DATA           = 216;
   static final int STATUS_MICR_READ_UKNOWN_FAILURE         = 217;
   static final int STATUS_MICR_READ_BAD_CHECK_DIGIT        = 218;
   // Base value for the additional NCR error status values below.
   static final int NCR_EPTR                      = 10000;

   /**
    * These values equal NCR_EPTR plus 202 to 206, for example 10000 + 204 = 10204 for bad data.
    * They are written as literals, so changing NCR_EPTR does not move them.
    */
   static final int STATUS_MICR_NCR_EMICR_NOCHECK = 10202;
   static final int STATUS_MICR_NCR_EMICR_NO_DATA = 10203;
   static final int STATUS_MICR_NCR_EMICR_BAD_DATA= 10204;
   static final int STATUS_MICR_NCR_EMICR_CHECKJAM= 10205;
   static final int STATUS_MICR_NCR_EMICR_COVER_OPEN=10206;


   // Model Layer Interface Name
   static final String MODEL_LAYER_INTERFACE_NAME               = "ANCRMICRModel";
   // Protocol Major and Minor Versions
   static final byte PROTOCOL_MAJOR_VERSION             = 1;
   static final byte PROTOCOL_MINOR_VERSION             = 0;

}
