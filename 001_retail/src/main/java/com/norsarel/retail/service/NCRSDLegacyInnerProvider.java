/*
 * Adapts the simple service-discovery provider to a parent service provider that works with
 * connection handler objects rather than addresses. Each partner address that connects gets its
 * own ANCRSDBaseConnectionHandler, recorded in two maps so that address and handler can be found
 * from one another. Connection, loss and message callbacks arrive keyed by address, are turned
 * into the matching handler and forwarded to the parent, while outgoing messages go the other way,
 * from handler back to partner address. Both maps are guarded by the lock on mapAddressToHandler,
 * and the parent is always called after that lock is released.
 */
package com.norsarel.retail.service;

import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDRequestTrackingList;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;
import com.norsarel.retail.util.NCRObjectPoolException;

import java.util.HashMap;

class NCRSDLegacyInnerProvider extends ANCRSDSimpleProvider
{
   //Trace instance
   protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();

   //Class name used for tracing
   private final static String gsClassName = "NCRSDLegacyInnerProvider";

   //Member variables
   private ANCRBaseServiceProvider parent;
   /**
    * Returned as is by getProviderInfo; nothing in this class fills it in beyond its default
    * construction.
    */
   private NCRSDProviderInfo providerInfo = new NCRSDProviderInfo();
   /**
    * Maps a partner address to its handler, and also serves as the lock object for both maps, so
    * any read or write of either map must hold it.
    */
   private HashMap mapAddressToHandler;
   /**
    * Reverse of mapAddressToHandler, kept in step with it: entries are added together in
    * connectionMade and removed together in connectionLost.
    */
   private HashMap mapHandlerToAddress;

   //---------------------------------------------------------------------------
   // Instance and Deletion
   //---------------------------------------------------------------------------
   /**
    * Construction of the inner provider object.<br>
    * @param newParent is the service provider to which callbacks are forwarded
    */
   public NCRSDLegacyInnerProvider(ANCRBaseServiceProvider newParent)
   {
      super();

      // The parent receives every forwarded callback, so it must be set before the first
      // connection or message arrives.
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

   // Set once NCRServiceDiscovery.providerOnline has registered this provider, which is then online
   public void setAddress(NCRSDAddress myNewAddr)
   {
      myAddr = myNewAddr;
      // Readiness is tied to having a registered address; until this runs the base class is not
      // marked initialized.
      bInitialized = true;
   }

   //---------------------------------------------------------------------------
   // Overriden proxy callbacks
   //---------------------------------------------------------------------------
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
         // both already see a handler that knows its peer.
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

      // Reason 0 is passed for every loss reported by address here.
      if (handler != null)
      {
         /* Forward callback to parent.
          */
         parent.connectionLost(0, handler);
      }

      gSysTrace.trace(8, gsClassName, METHODNAME);
   }

   /**
    * Restored communication is ignored: the status is dropped and the parent is not told.
    */
   public void communicationRestored(int status)
   {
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

   //===========================================================================
   // Implementation of ANCRSDBaseConnectionHandler specific operations:
   //===========================================================================
   public NCRSDRequestTrackingList getRequestTrackingList()
   {
      // Hands out the base class's own list, so callers work on the same list the provider tracks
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
         // The message is copied into a buffer from the SD instance's pool, sized to its used
         // bytes, so the copy is what gets sent and the caller's msg is not passed on.
         NCRByteBuffer clone = sd.getMessageBuffer(msg.getUsedSize());
         clone.addData(msg);
         // Sender is this provider's own address; receiver is the partner address the handler was
         // given in connectionMade.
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
      // type; a pool exception, for example, becomes NCRSDException(2).
      if (nRC != 0)
      {
         throw new NCRSDException(nRC);
      }
   }

   //===========================================================================
   // Implementation of ANCRSDSimpleProvider specific operations:
   //===========================================================================
   protected NCRSDProviderInfo getProviderInfo()
   {
      return providerInfo;
   }

   protected int getSpecialSupportFlags()
   {
      // No special support flags are announced.
      return 0;
   }

}
