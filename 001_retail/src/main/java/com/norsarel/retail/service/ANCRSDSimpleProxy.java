package com.norsarel.retail.service;

import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;

/**
 * The proxy side of ANCRSDSimpleProvider: registers with the SD, then connects to the one provider
 * that matches getProviderCriteria (primaryProviderAddr), or keeps connecting to every match. When
 * communication with the SD is restored it registers again and reconnects.
 */
public abstract class ANCRSDSimpleProxy extends ANCRSDBaseClient
{
   protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
   private static final String gsClassName = "ANCRSDSimpleProxy";

   // Timer ID: reconnect to the provider(s)
   protected static final int TIMER_RECONNECT = 1;

   // The provider connected to when connectsToSingleProvider
   protected NCRSDAddress primaryProviderAddr = new NCRSDAddress();
   // The search ID of startConnectingProviders, 0 when no search runs
   protected int nConnectID;

   protected ANCRSDSimpleProxy()
   {
   }

   /**
    * super.initialize must run first because it sets sd. Connects at once when the criteria are
    * initialized.
    */
   public void initialize() throws NCRSDException
   {
      gSysTrace.trace(7, gsClassName, "initialize");
      super.initialize();
      myAddr = sd.proxyOnline(this, getSpecialSupportFlags());
      bInitialized = true;
      reconnect();
      gSysTrace.trace(8, gsClassName, "initialize");
   }

   public void terminate() throws NCRSDException
   {
      gSysTrace.trace(7, gsClassName, "terminate");
      int nRC = 0;
      if (bInitialized)
      {
         try
         {
            if (nConnectID != 0)
            {
               int nSearchID = nConnectID;
               nConnectID = 0;
               sd.stopConnectingProviders(nSearchID);
            }
            synchronized (partnersListLock)
            {
               while (partnersList.size() > 0)
                  disconnectPartner((NCRSDAddress)partnersList.removeFirst());
            }
            sd.proxyOffline(myAddr);
         }
         catch (NCRSDException sde)
         {
            nRC = sde.getStatus();
         }
         super.terminate();
      }
      else
      {
         nRC = 4;
         gSysTrace.trace(16, gsClassName, "terminate", "Terminate called, but not initialized.");
      }
      gSysTrace.trace(8, gsClassName, "terminate", "nRC = " + nRC);
      if (nRC != 0)
         throw new NCRSDException(nRC);
   }

   /**
    * Connects to the provider, or starts connecting to all, that getProviderCriteria selects.
    * Does nothing before initialize or while the criteria are not set.
    */
   protected void reconnect() throws NCRSDException
   {
      gSysTrace.trace(7, gsClassName, "reconnect");
      NCRSDProviderCriteria criteria = getProviderCriteria();
      if (bInitialized && criteria != null && criteria.isInitialized())
      {
         if (connectsToSingleProvider())
         {
            primaryProviderAddr = sd.connectProvider(myAddr, criteria);
            connectionMade(primaryProviderAddr);
         }
         else
         {
            nConnectID = sd.startConnectingProviders(myAddr, criteria);
         }
      }
      gSysTrace.trace(8, gsClassName, "reconnect");
   }

   /**
    * The SD may have given this process a new address: register again, then reconnect after the
    * configured delay, so the SD's own restoration completes first.
    */
   public void communicationRestored(int nReason)
   {
      gSysTrace.trace(7, gsClassName, "communicationRestored");
      if (bInitialized && nReason == ANCRSDBaseConnectionHandler.REASON_TERMINATING)
      {
         try
         {
            sd.proxyOffline(myAddr);
            myAddr = sd.proxyOnline(this, getSpecialSupportFlags());
            nConnectID = 0;
            startTimer(TIMER_RECONNECT, NCRSDConfiguration.getInstance().getReconnectDelay());
         }
         catch (NCRSDException sde)
         {
            gSysTrace.trace(16, gsClassName, "communicationRestored", "proxyOnline failed: sde = " + sde.toString());
         }
      }
      gSysTrace.trace(8, gsClassName, "communicationRestored");
   }

   // Calls timerFired(nTimerID) once, nDelay milliseconds from now
   protected void startTimer(final int nTimerID, final int nDelay)
   {
      Thread timer = new Thread("SD proxy timer " + nTimerID)
      {
         public void run()
         {
            try
            {
               Thread.sleep(nDelay);
            }
            catch (InterruptedException e)
            {
            }
            timerFired(nTimerID);
         }
      };
      timer.setDaemon(true);
      timer.start();
   }

   /**
    * TIMER_RECONNECT: reconnects, and tries again after the reconnect delay while the provider is
    * not back.
    */
   protected void timerFired(int nTimerID)
   {
      if (nTimerID == TIMER_RECONNECT && bInitialized && partnersList.isEmpty() && nConnectID == 0)
      {
         try
         {
            reconnect();
         }
         catch (NCRSDException sde)
         {
            gSysTrace.trace(32, gsClassName, "timerFired", "reconnect failed: sde = " + sde.toString());
            startTimer(TIMER_RECONNECT, NCRSDConfiguration.getInstance().getReconnectDelay());
         }
      }
   }

   protected abstract boolean connectsToSingleProvider();

   protected abstract NCRSDProviderCriteria getProviderCriteria();

   protected abstract int getSpecialSupportFlags();
}
