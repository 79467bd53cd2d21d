/*
 * Adapts the simple service-discovery proxy to a parent service proxy that works with connection
 * handler objects instead of addresses. A caller initializes it, then attaches providers matching
 * a set of criteria, either a single provider connected at once or all matching providers through
 * the SD instance. Each connected partner address gets its own ANCRSDBaseConnectionHandler held in
 * two maps guarded by the lock on mapAddressToHandler. Connection, loss and message callbacks are
 * turned from address into handler and forwarded to the parent, while outgoing messages are turned
 * from handler back into address. Terminating an initialized proxy clears the parent reference.
 */
package com.norsarel.retail.service;

import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDRequestTrackingList;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;
import com.norsarel.retail.util.NCRObjectPoolException;

import java.util.HashMap;

class NCRSDLegacyInnerProxy extends ANCRSDSimpleProxy
{
   //Trace instance
   protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();

   //Class name used for tracing
   private final static String gsClassName = "NCRSDLegacyInnerProxy";

   /**
    * Owned copy of the caller's criteria, filled field by field in attachProviders and handed to
    * the base class through getProviderCriteria.
    */
   private NCRSDProviderCriteria criteria = new NCRSDProviderCriteria();

   private ANCRBaseServiceProxy parent;
   /**
    * Makes super.initialize and super.terminate each run once per initialize and terminate cycle.
    */
   private boolean bProxyInitialized;
   /**
    * True until attachProviders is called with bConnectAll set; reported through
    * connectsToSingleProvider.
    */
   private boolean bSingleProvider;
   /**
    * Maps a partner address to its handler, and is also the lock object for both maps, so any
    * access to either map must hold it.
    */
   private HashMap mapAddressToHandler;
   /**
    * Reverse of mapAddressToHandler; entries are added together in connectionMade and removed
    * together in connectionLost.
    */
   private HashMap mapHandlerToAddress;

   //---------------------------------------------------------------------------
   // Instance and Deletion
   //---------------------------------------------------------------------------
   /**
    * Construction of the inner proxy object.<br>
    * @param newParent is the service proxy to which callbacks are forwarded
    */
   public NCRSDLegacyInnerProxy(ANCRBaseServiceProxy newParent)
   {
      super();

      bProxyInitialized = false;
      // Before any attach, the proxy reports that it connects to a single provider.
      bSingleProvider = true;

      parent = newParent;
      mapAddressToHandler = new HashMap();
      mapHandlerToAddress = new HashMap();
   }

   //---------------------------------------------------------------------------
   // Public interface access
   //---------------------------------------------------------------------------

   public NCRSDAddress getAddress()
   {
      return myAddr;
   }

   public void initialize() throws NCRSDException
   {
      final String METHODNAME = "initialize";

      gSysTrace.trace(7, gsClassName, METHODNAME);

      // Repeated calls skip the base initialization but still reach the connection check below.
      if (!bProxyInitialized)
      {
         super.initialize();
         bProxyInitialized = true;
      }

      // A reconnect is tried on every call made while not connected, even after an earlier
      // successful initialize.
      if (isConnected() == false)
      {
         reconnect();
      }

      gSysTrace.trace(8, gsClassName, METHODNAME);
   }

   public void terminate() throws NCRSDException
   {
      final String METHODNAME = "terminate";

      gSysTrace.trace(7, gsClassName, METHODNAME);

      // Terminating a proxy that is not initialized does nothing, so a second call has no effect.
      if (bProxyInitialized)
      {
         super.terminate();

         bProxyInitialized = false;

         // Dropping the parent reference ends forwarding from this object; the constructor is the
         // only place that sets it.
         parent = null;
      }

      gSysTrace.trace(8, gsClassName, METHODNAME);
   }

   //===========================================================================
   // Implementation of NCRSDProxy specific operations:
   //===========================================================================
   public void attachProviders(NCRSDProviderCriteria newCriteria, boolean bConnectAll) throws NCRSDException
   {
      final String METHODNAME = "attachProviders";
      int nRC = 0;

      gSysTrace.trace(7, gsClassName, METHODNAME);

      // sd is inherited; when it is null the proxy is initialized on demand, and if it is still
      // null afterwards the attach fails with status 4.
      if (sd == null)
      {
         initialize(); //Initialize to guarantee consistent start up
      }

      if (sd != null)
      {
         // bConnectAll false means single-provider mode: attachProviders(c, false), for example,
         // makes connectsToSingleProvider return true.
         bSingleProvider = !bConnectAll;

         //Copy the criteria in the local criteria member variable
         criteria.setInterface(newCriteria.getInterface());
         criteria.setInterfaceNumber(newCriteria.getInterfaceNumber());
         criteria.setServiceGroup(newCriteria.getServiceGroup());
         criteria.setFactoryID(newCriteria.getFactoryID());
         criteria.setModuleName(newCriteria.getModuleName());
         criteria.setProviderType(newCriteria.getProviderType());

         try
         {
            if (bConnectAll == true)
            {
               // Connecting all matching providers yields only an ID, kept in nConnectID; no
               // handler is created here.
               nConnectID = sd.startConnectingProviders(myAddr, criteria);
            }
            else
            {
               // A single provider is connected synchronously, and its address goes straight to
               // connectionMade, so the handler exists and the parent has been told before
               // attachProviders returns; on an exception connectionMade is skipped.
               NCRSDAddress addrProviderProxy = sd.connectProvider(myAddr, criteria);
               connectionMade(addrProviderProxy);
            }           
         }
         catch(NCRSDException e)
         {
            // A failed connect leaves criteria and bSingleProvider already changed; only the
            // status is kept for the exception below.
            nRC = e.getStatus();
         }
      }
      else
      {
         nRC = 4;
         gSysTrace.trace(16, gsClassName, METHODNAME, "No SD instance. Probably not initialized.");
      }

      gSysTrace.trace(8, gsClassName, METHODNAME, "nRC = " + nRC);
      // A missing SD instance, for example, gives NCRSDException(4); otherwise the status from the
      // SD call is rethrown.
      if (nRC != 0)
      {
         throw new NCRSDException(nRC);
      }
   }

   public NCRSDRequestTrackingList getRequestTrackingList()
   {
      // Hands out the base class's own list, so callers work on the same list the proxy tracks
      // requests in.
      return outstandingRequestsList;
   }

   public void transmitMessage(ANCRSDBaseConnectionHandler handler, NCRByteBuffer msg, NCRSDRequestTracker tracker,
                               boolean bForceSend)
      throws NCRSDException
   {
      final String METHODNAME = "transmitMessage";
      int nRC = 0;

      gSysTrace.trace(7, gsClassName, METHODNAME);

      try
      {
         // The message is copied into a pooled buffer sized to its used bytes, and the copy is
         // what the base class sends, from this proxy's address to the handler's partner.
         NCRByteBuffer clone = sd.getMessageBuffer(msg.getUsedSize());
         clone.addData(msg);
         super.transmitMessage(myAddr, handler.getPartnerAddress(), clone, tracker, bForceSend);
      }
      catch (NCRSDException e)
      {
         nRC = e.getStatus();
      }
      catch (NCRObjectPoolException e)
      {
         // A pool failure is reported as status 2.
         nRC = 2;
      }

      gSysTrace.trace(8, gsClassName, METHODNAME, "nRC = " + nRC);
      // Failures leave as an NCRSDException carrying the status, so callers see one exception
      // type.
      if (nRC != 0)
      {
         throw new NCRSDException(nRC);
      }
   }

   public void connectionMade(NCRSDAddress addr)
   {
      final String METHODNAME = "connectionMade";

      gSysTrace.trace(7, gsClassName, METHODNAME);

      // A new handler is made on every call, so a repeated address gets a new handler that
      // replaces the earlier one in mapAddressToHandler.
      ANCRSDBaseConnectionHandler handler = new ANCRSDBaseConnectionHandler(this);

      if (handler != null)
      {
         // The partner address is set before the handler is stored or handed to the parent, so
         // both see a handler that already knows its peer.
         handler.setPartnerAddress(addr);

         super.connectionMade(addr);

         /* Add mapping from address to connection handler.
         */
         synchronized (mapAddressToHandler)
         {
            mapAddressToHandler.put(addr, handler);
            mapHandlerToAddress.put(handler, addr);
            gSysTrace.trace(512, gsClassName, METHODNAME, "Added address/handler mapping, address = " + addr + " ,handler = " + handler);
         }

         /* Forward callback to parent.
         */
         parent.connectionMade(handler);
      }
      else
      {
         gSysTrace.trace(16, gsClassName, METHODNAME, "Unable to create an ANCRSDBaseConnectionHandler object");
      }

      gSysTrace.trace(8, gsClassName, METHODNAME);
   }

   public void connectionLost(NCRSDAddress addr)
   {
      final String METHODNAME = "connectionLost";
      ANCRSDBaseConnectionHandler handler;

      gSysTrace.trace(7, gsClassName, METHODNAME);

      // The base class is updated first, whether or not a mapping exists for addr.
      super.connectionLost(addr);

      /* Remove mapping from address to connection handler.
       */      
      handler = null;
      synchronized (mapAddressToHandler)
      {
         // Removing rather than reading means a second loss report for the same address finds
         // nothing, is only traced, and never reaches the parent.
         handler = (ANCRSDBaseConnectionHandler)mapAddressToHandler.remove(addr);

         if (handler != null)
         {
            mapHandlerToAddress.remove(handler);
            gSysTrace.trace(512, gsClassName, METHODNAME, "Removed address/handler mapping, address = " + addr + " ,handler = " + handler);
         }
         else
         {
            gSysTrace.trace(16, gsClassName, METHODNAME, "Failed to remove address/handler mapping for address = " + addr);
         }
      }

      // Reason 0 is passed for every loss reported by address; the parent is called after the lock
      // is released.
      if (handler != null)
      {
         /* Forward callback to parent.
          */
         parent.connectionLost(0, handler);
      }

      gSysTrace.trace(8, gsClassName, METHODNAME);
   }

   public void messageReceived(NCRSDAddress partnerAddr, NCRSDAddress destAddr, NCRByteBuffer msg,
                               int nSentClass, int nSentType)
   {
      final String METHODNAME = "messageReceived";
      ANCRSDBaseConnectionHandler handler;

      gSysTrace.trace(7, gsClassName, METHODNAME);

      /* Get connection handler from partnerAddr.
       */
      handler = null;
      synchronized (mapAddressToHandler)
      {
         // Only partnerAddr selects the handler; destAddr, nSentClass and nSentType are not used,
         // and a message from an unmapped address is dropped after tracing.
         handler = (ANCRSDBaseConnectionHandler)mapAddressToHandler.get(partnerAddr);
      }

      if (handler != null)
      {
         parent.messageReceived(msg, handler);
      }
      else
      {
         gSysTrace.trace(16, gsClassName, METHODNAME, "Unable to locate handler for address " + partnerAddr);
      }

      gSysTrace.trace(8, gsClassName, METHODNAME);
   }

   protected boolean connectsToSingleProvider()
   {
      // Returns the mode set by the last attachProviders call, or true if none has run.
      return bSingleProvider;
   }

   protected NCRSDProviderCriteria getProviderCriteria()
   {
      // Returns the internal object itself, so whoever receives it sees later updates made by
      // attachProviders.
      return criteria;
   }

   /**
    * Timer handler - overrides ANCRSDSimpleProxy.timerFired().
    * Ignores the user request expiration timer.
    * 
    * @param nTimerID timer ID 
    */
   protected void timerFired(int nTimerID)
   {
      /* Ignore the user request expiration timer (ID 2).
       */
      switch(nTimerID)
      {
      // Breaks out without calling the base handler, so this timer has no effect on this proxy.
      case 2:
         break;

      default:
         // All other timer IDs keep the base behaviour.
         super.timerFired(nTimerID);
      }
   }

   //===========================================================================
   // Implementation of ANCRSDSimpleProxy specific operations:
   //===========================================================================
   protected int getSpecialSupportFlags()
   {
      // No special support flags are announced.
      return 0;
   }
}
