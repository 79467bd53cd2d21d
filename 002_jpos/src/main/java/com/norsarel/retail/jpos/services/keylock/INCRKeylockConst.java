package com.norsarel.retail.jpos.services.keylock;

/**
 * Extension defines and constants for the Keylock service.
 * <p>
 * This interface contains defines and constants which can be referenced in
 * Keylock applications. Each constant and define in this interface is used
 * with the Keylock service either as a <code>DeviceService</code>-specific
 * extension or an extension that conforms to the platform design guidelines.
 */
public interface INCRKeylockConst
{
   /**
    * Positions 4-7 extend the standard 1-3; each is a model-layer KP_ index plus one, so
    * KP_EXCEPTION 3 becomes 4.
    */
   public final int LOCK_KP_EXCP        = 4;
   
   public final int LOCK_KP_FIELD       = 5;
   
   public final int LOCK_KP_SUPERVISOR1 = 6;
   
   public final int LOCK_KP_SUPERVISOR2 = 7;
}
