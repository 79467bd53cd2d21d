package com.norsarel.retail.service;

import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;

public abstract class ANCRSDSimpleProvider extends ANCRSDBaseClient
{
   protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();   
   private static final String gsClassName = "ANCRSDSimpleProvider";
   
   protected ANCRSDSimpleProvider()
   {
   }
   
   /**
    * super.initialize must run first because it sets sd. If the provider info is not initialized,
    * this returns without error but bInitialized stays false, so sends fail with status 4 and
    * terminate throws status 4.
    */
   public void initialize() throws NCRSDException
   {
      gSysTrace.trace(7, gsClassName, "initialize");
      int nRC = 0;
      try
      {
         super.initialize();
         if (getProviderInfo().isInitialized())
         {
            // providerOnline returns the address assigned to this provider, and removePartners
            // compares partners against it.
            myAddr = sd.providerOnline(this, getProviderInfo(), getSpecialSupportFlags());
            bInitialized = true;
         }
      }
      catch (NCRSDException sde)
      {
         nRC = sde.getStatus();
      }      
      gSysTrace.trace(8, gsClassName, "initialize", "nRC = "+nRC);
      if (nRC != 0)
         throw (new NCRSDException(nRC));
   }   

   public void terminate() throws NCRSDException
   {
      gSysTrace.trace(7, gsClassName, "terminate");
      int nRC = 0;
      NCRSDAddress partner;      
      if (bInitialized)
      {
         try
         {
            synchronized(partnersListLock)
            {
               // Partners are disconnected before super.terminate clears bInitialized and
               // bConnected, because disconnectPartner does nothing once either flag is false.
               // removeFirst empties the list as it goes.
               while (partnersList.size() > 0)
               {
                  partner = (NCRSDAddress)partnersList.removeFirst();
                  disconnectPartner(partner);
                  partner = null;
               }
            }
            sd.providerOffline(myAddr);
         }
         catch (NCRSDException sde)
         {
            nRC = sde.getStatus();
         }
         try
         {
            super.terminate();
         }
         catch (NCRSDException sde)
         {
            // The first failure status is kept. A status from super.terminate is reported only if
            // the earlier steps succeeded.
            if (nRC == 0)
            {
               nRC = sde.getStatus();
            }
         }
      }
      else
      {
         nRC = 4;
         gSysTrace.trace(16, gsClassName, 
               "terminate", "Terminate called, but not initialized.");
      }
      gSysTrace.trace(8, gsClassName, "terminate", "nRC = "+nRC);
      if (nRC != 0)
         throw (new NCRSDException(nRC));
   }

   public void communicationRestored(int nConnectionID)
   {
      gSysTrace.trace(7, gsClassName, "initialize");
      NCRSDProviderInfo clone = getProviderInfo();
      // Registers again unless the provider type is 1 and nConnectionID is something other than
      // REASON_TERMINATING. A failure is only traced.
      if (clone.getProviderType() != 1 ||
            nConnectionID == ANCRSDBaseConnectionHandler.REASON_TERMINATING)
      {
         try
         {
            myAddr = sd.providerOnline(this, clone, getSpecialSupportFlags());
         }
         catch (NCRSDException sde)
         {
            gSysTrace.trace(16, gsClassName, "initialize",
                          "providerOnline failed: sde = "+sde.toString());
         }
      }
      gSysTrace.trace(8, gsClassName, "initialize");      
   }

   /**
    * Called when a message is available to be processed.
    * 
    * @param partner The SD address of the partner that sent the message.
    * @param myAddress This provider's own SD address.
    * @param message The message's data.
    * @param nProxyRequestID The proxy request ID that was assigned when the message was first sent.
    */
   public abstract void messageReceived(NCRSDAddress partner, NCRSDAddress myAddress,
         NCRByteBuffer message, int nProxyRequestID, int nProviderResponseID);
   /**
    * Gets the provider info object for this provider.
    * 
    * @return The provider info.
    */
   protected abstract NCRSDProviderInfo getProviderInfo();

   /**
    * Gets special support flags for this provider.
    * 
    * @return The flags.
    */
   protected abstract int getSpecialSupportFlags();
   
}
