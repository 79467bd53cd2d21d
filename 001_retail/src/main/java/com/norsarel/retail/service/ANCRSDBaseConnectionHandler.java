package com.norsarel.retail.service;

import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDRequestTrackingList;
import com.norsarel.retail.util.NCRByteBuffer;

/** 
 * <i>ANCRSDBaseConnectionHandler</i> is the base class for objects 
 * representing a service discovery provider or proxy connection handler.
 * 
 * Connection handlers should extend this class and add the necessary 
 * implementation details.
 */
public class ANCRSDBaseConnectionHandler
{
   /**
    * Reason codes passed to communicationInterrupted and communicationRestored.
    * REASON_NOT_RESPONDING narrows which partners are dropped, and REASON_TERMINATING makes a
    * provider register again.
    */
   public static final int REASON_TERMINATING = 0;
   public static final int REASON_NOT_RESPONDING = 1;      
   public static final int REASON_COMMUNICATIONS_GARBLED = 2;
      
   protected NCRSDAddress partnerAddr;   
   protected NCRSDLegacyInnerProxy innerProxy;
   protected NCRSDLegacyInnerProvider innerProvider;

   /**
    * Constructor
    */
   public ANCRSDBaseConnectionHandler(NCRSDLegacyInnerProxy theProxy)
   {
      innerProxy = theProxy;
      innerProvider = null;
      partnerAddr = new NCRSDAddress();
   }

   public ANCRSDBaseConnectionHandler(NCRSDLegacyInnerProvider theProvider)
   {
      innerProxy = null;
      innerProvider = theProvider;
      partnerAddr = new NCRSDAddress();
   }

   /**
    * Returns the address of the partner at the end of this connection.
    * 
    * @return The partner's SD address.
    */
   public NCRSDAddress getPartnerAddress()
   {
      return partnerAddr;
   }

   /**
    * Returns the timeout value to use on this connection.
    * 
    * @return The timeout value, in milliseconds.
    */
   public int getTimeouts()
   {
      // Fixed at 5000 milliseconds for every connection unless a subclass overrides it.
      return 5000;
   }

   /**
    * Sets the partner address value.
    * 
    * @param address The partner address.
    */
   public void setPartnerAddress( NCRSDAddress address )
   {
      // Stores the given reference, replacing the address created in the constructor.
      partnerAddr = address;
   }

   // ========================================
   // Data Transfer
   // ========================================
   

   /**
    * Initializes this connection handler.
    */
   public void initialize() throws NCRSDException
   {
      /* VIRTUAL */
   }

   /**
    * Terminates this connection handler.
    */
   public void terminate()
   {
      /* VIRTUAL */
   }

   /**
    * Sends a message to the destination.
    * 
    * @param message The message to send.
    */
   public void sendData( NCRByteBuffer message ) throws NCRSDException
   {
      tramsmitMessage(message, null, null, false);
   }

   /**
    * Sends a message to the destination.
    *
    * @param message The message to send.
    * @param bReliable True if the message needs to be reliable.
    */
   public void sendData(NCRByteBuffer message, boolean bReliable) throws NCRSDException
   {
      tramsmitMessage(message, null, null, bReliable);
   }

   /**
    * Sends a message to the destination.
    * 
    * @param message The message to send.
    */
   public void tramsmitMessage(NCRByteBuffer message, boolean bReliable) throws NCRSDException
   {
      tramsmitMessage(message, null, null, bReliable);
   }

   /**
    * Forwards to whichever inner proxy or provider this handler was built with. If that one was
    * null, nothing is sent and no error is raised.
    */
   public void tramsmitMessage(NCRByteBuffer message, NCRSDRequestTracker requestTracker, NCRSDRequestTrackingList outstandingRequestsList, boolean bReliable) throws NCRSDException
   {
      if( innerProxy != null )
    	  innerProxy.transmitMessage(this, message, requestTracker, bReliable);
      if( innerProvider != null )
    	  innerProvider.transmitMessage(this, message, requestTracker, bReliable);
   }


   /**
    * Registers an <i>INCRSDConnectionEventListener</i>.
    *
    * @param listener <i>INCRSDConnectionEventListener</i>
    * A callback interface for delivery of connection events.
    */
   public void addConnectionEventListener(INCRSDConnectionEventListener listener)  throws IllegalStateException
   {
     // A connection handler is not required to implement this method.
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
     // A connection handler is not required to implement this method.
     return;
   }

}
