/*
 * Base for internal connection handlers: it keeps a timeout fixed at construction and at most one
 * event listener, while subclasses supply sending and shutdown. Data a subclass receives goes
 * through handleMessage, which hands it, together with this handler, to the listener. When no
 * listener is registered, the data is traced and dropped.
 */
package com.norsarel.retail.service;

import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;

abstract class ANCRSDInternalConnectionHandler
{
   protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();   
   private static final String gsClassName = "ANCRSDInternalConnectionHandler";    
   
   protected int nTimeout;
   protected INCRSDInternalConnectionEventListener listener;

   protected ANCRSDInternalConnectionHandler( int timeout )
   {
      nTimeout = timeout;
   }

   public int getTimeout()
   {
      return nTimeout;
   }

   public abstract void terminate();

   public abstract int transmitMessage(NCRByteBuffer message);

   /**
    * Returns 0 when newListener becomes the listener, and 1 when one is already set or newListener
    * is null. removeConnectionEventListener must be called before a different listener can be
    * added.
    */
   public int addConnectionEventListener (INCRSDInternalConnectionEventListener newListener)
   {
      int nRC = 1;
      if (listener == null && newListener != null)
      {    
        listener = newListener;
        nRC = 0;
      }
      return (nRC);
   }                                                                                                              

   public void removeConnectionEventListener()
   {
     listener = null;
   }

   protected void handleMessage (NCRByteBuffer message)
   {
     if (listener != null)
     {
       listener.messageReceived(this, message);  
     }
     else
     {
        gSysTrace.trace(16, gsClassName, "handleMessage",
              "Message received before a connection event listener was registered."); 
     }
       
   }
}
