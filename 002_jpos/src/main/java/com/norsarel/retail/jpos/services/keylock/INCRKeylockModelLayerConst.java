package com.norsarel.retail.jpos.services.keylock;

/**
 * Internal defines and constants used by the Keylock service and its
 * corresponding model layer entity for custom messaging between the supporting
 * device driver and the application.
 */
interface INCRKeylockModelLayerConst
{
   public final short NUM_PROP_ID_NUM_KEY_POSITIONS          = 100;
   
   public final short NUM_PROP_ID_CAP_KEYLOCK_TYPE           = 101;
   
   /**
    * This shares 101 with NUM_PROP_ID_CAP_KEYLOCK_TYPE; string and numeric IDs are read through
    * separate calls.
    */
   public final short STR_PROP_ID_ELECTRONIC_KEYVALUE        = 101;
   
   public final short MESSAGE_ID_KEY_POSITION_CHANGED        = 100;
   
   /**
    * These zero-based indices get one added by KeylockService's table, so KP_NORMAL 1 becomes
    * position 2.
    */
   public final int KP_LOCKED        = 0;
   
   public final int KP_NORMAL        = 1;
   
   public final int KP_SUPERVISOR    = 2;
   
   public final int KP_EXCEPTION     = 3;
   
   public final int KP_FIELD         = 4;
   
   public final int KP_SUPERVISOR_1  = 5;
   
   public final int KP_SUPERVISOR_2  = 6;
   
   public final String KEYLOCK_MODEL_LAYER_INTERFACE_NAME    = "ANCRKeylockModel";

   public final byte PROTOCOL_MAJOR_VERSION                  = 1;

   public final byte PROTOCOL_MINOR_VERSION                  = 0;
}
