package com.norsarel.retail.service;

/** 
 * <i>ANCRSDBaseConnectionListener</i> is the base class for objects 
 * representing a service discovery provider or proxy connection listener.
 * 
 * Connection listeners should extend this class and add the necessary 
 * implementation details.
 */
public abstract class ANCRSDBaseConnectionListener
{

   /**
    * Constructor
    */
   protected ANCRSDBaseConnectionListener()
   {
   }

   /**
    * Returns an <i>ANCRSDBaseConnectionInfo</i> object that represents a 
    * description of the connection type.
    * 
    * @return A <i>ANCRSDBaseConnectionInfo</i> reference.
    */
   public abstract ANCRSDBaseConnectionInfo getConnectionInfo();

   /**
    * Initializes this listener.
    */
   public abstract void initialize() throws Exception;

   /**
    * Terminates this listener.
    */
   public abstract void terminate();
   

   /**
    * Registers an <i>INCRSDConnectionEventListener</i>.
    *
    * @param listener <i>INCRSDConnectionEventListener</i>
    * A callback interface for delivery of connection events.
    */
   public void addConnectionEventListener(INCRSDConnectionEventListener listener)  throws IllegalStateException
   {
     // A connection listener is not required to implement this method.
     return;
   }


   /**
    * Unregisters an <i>INCRSDConnectionEventListener</i>.
    *
    * @param listener <i>INCRSDConnectionEventListener</i>
    * A callback interface for delivery of connection events.
    */
   public void removeConnectionEventListener(INCRSDConnectionEventListener listener)  throws IllegalStateException
   {
     // A connection listener is not required to implement this method.
     return;
   }

}
