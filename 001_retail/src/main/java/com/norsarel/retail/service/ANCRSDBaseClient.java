/*
 * Base for service discovery proxies and providers: it tracks connected partners and sends,
 * broadcasts and answers messages through a shared NCRServiceDiscoveryProxy. It also matches
 * incoming responses to the requests waiting for them. initialize must succeed before any
 * messaging, and a subclass must also set bInitialized, as ANCRSDSimpleProvider does after going
 * online. connectionMade, connectionLost, communicationInterrupted and sdProxyOffline edit
 * partnersList under partnersListLock and keep bConnected in step with it. transmitMessage
 * registers trackers in outstandingRequestsList and blocks on their events, and responseReceived
 * removes a tracker, parses the reply into it and sets its event to release the sender.
 */
package com.norsarel.retail.service;

import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDRequestTrackingList;
import com.norsarel.retail.service.tracking.NCRSDStatusRequestTracker;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;
import com.norsarel.retail.util.NCRObjectPoolException;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class ANCRSDBaseClient implements  INCRSDNotificationReceptor
{
    protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();   
    private static final String gsClassName = "ANCRSDBaseClient";    
									/**
									 * Select all partners that have a different SD provider or SD ID than this
									 * proxy or provider.
									 */
									protected static final int SELECT_DIFFERENT_SD = 0;
									/**
									 * Select all partners that have a different SD provider than this
									 * proxy or provider.
									 */
									protected static final int SELECT_DIFFERENT_SD_PROVIDER = 1;
									/**
									 * Select all partners that have a same SD as the specified address
									 */
									protected static final int SELECT_SAME_SD = 2;
									
   /**
    * Set true by connectionMade and recomputed by connectionLost from whether any partner remains.
    * Together with bInitialized it gates broadcastMessage, respondToMessage, transmitMessage and
    * disconnectPartner.
    */
   protected boolean bConnected = false;
   /**
    * This class only clears it, in terminate; initialize here never sets it, so a subclass must
    * set it once ready, otherwise every send fails with status 4.
    */
   protected boolean bInitialized = false;
   /**
    * How long transmitMessage waits for the first response, passed straight to waitEvent;
    * initialize replaces the default with the configuration's TCP connection timeout.
    */
   protected int nMessageTimeout = 5000;
   /**
    * Requests awaiting a reply, looked up by request ID. It is always accessed under
    * outstandingRequestsListLock because responseReceived removes entries while a sender is
    * blocked waiting on them.
    */
   protected NCRSDRequestTrackingList outstandingRequestsList = new NCRSDRequestTrackingList();   
   protected Object outstandingRequestsListLock = new Object();
   protected NCRServiceDiscoveryProxy sd = null;
   /**
    * This client's own SD address, filled in by subclasses (ANCRSDSimpleProvider takes it from
    * providerOnline). removePartners compares partners against it and disconnectPartner
    * disconnects from it.
    */
   protected NCRSDAddress myAddr = new NCRSDAddress();
   /**
    * Partner addresses, one entry per connectionMade call, so the same partner can appear more
    * than once; guarded by partnersListLock.
    */
   protected LinkedList partnersList = new LinkedList();
   protected Object partnersListLock = new Object();
   protected int nReqID = 1;

   protected ANCRSDBaseClient()
   {
   }

   public int getMessageTimeoutPeriod()
   {
      return nMessageTimeout;
   }

   public boolean isConnected()
   {
      return bConnected;
   }

   public boolean isInitialized()
   {
      return bInitialized;
   }

   public void setMessageTimeoutPeriod(int nTimeout)
   {
      nMessageTimeout = nTimeout;
   }

   /**
    * Fails with status 18 if already initialized and 2 if no proxy instance is available. The
    * configuration is still read when the proxy lookup fails, before the exception is thrown.
    */
   public void initialize() throws NCRSDException
   {
      gSysTrace.trace(7, gsClassName, "initialize");
      int nRC = 0;
      if (bInitialized)
      {
         nRC = 18;
         gSysTrace.trace(16, gsClassName, "initialize",
                "This object has already been initialized and has not been terminated");        
      }
      else
      {
         sd = NCRServiceDiscoveryProxy.getInstance();
         if (sd == null)
         {
            nRC = 2;
            gSysTrace.trace(16, gsClassName, "initialize",
                   "Unable to get an NCRServiceDiscovery reference");      
         }
         // set the timeout values
         NCRSDConfiguration config = NCRSDConfiguration.getInstance();         
         if (config != null)
         {
            nMessageTimeout = config.getTCPConnectionTimeouts();
            config = null;
         }
      }
      gSysTrace.trace(8, gsClassName, "initialize",
            "nRC = " + nRC);
      if (nRC != 0)
         throw(new NCRSDException(nRC));      
   }

   /**
    * Clears both flags first so later sends fail, then releases this client's reference on the
    * shared proxy. nRC is never changed here, so this body does not throw. Partners are not
    * disconnected here; ANCRSDSimpleProvider does that before calling it.
    */
   public void terminate() throws NCRSDException
   {
      gSysTrace.trace(7, gsClassName, "terminate");
      int nRC = 0;
      bConnected = false;
      bInitialized = false;
      if (sd != null)
         sd.releaseRef();
      sd = null;
      gSysTrace.trace(8, gsClassName, "terminate",
            "nRC = " + nRC);
      if (nRC != 0)
         throw(new NCRSDException(nRC));
   }

   public void broadcastMessage(NCRSDAddress myAddress, NCRByteBuffer message)
         throws NCRSDException
   {
      broadcastMessage(myAddress, message, false);
   }

   /**
    * Sends message to every partner with request IDs of zero, so no response is tracked. A failed
    * send does not stop the loop: its status is recorded and the next partner is tried, so the
    * exception thrown at the end carries the last failure's status, 2 when a buffer cannot be
    * obtained from the pool.
    */
   public void broadcastMessage(NCRSDAddress myAddress, NCRByteBuffer message,
         boolean bReliable) throws NCRSDException
   {
      gSysTrace.trace(7, gsClassName, "broadcastMessage");
      NCRSDAddress partner;
      Iterator index;
      int nRC = 0;
      if (bInitialized && bConnected)
      {
         // Holding partnersListLock for the whole loop keeps the connection methods from changing
         // the list mid-iteration, and blocks them until every send returns.
         synchronized (partnersListLock)
         {
            index = partnersList.iterator();
            if (index != null)
            {
               while (index.hasNext())
               {
                  partner = (NCRSDAddress) index.next();
                  try
                  {
                     // Each send takes its buffer and releases it once sent, so each partner
                     // gets its own copy (envelope header room included).
                     NCRByteBuffer copy = sd.getSDMessageBuffer(message.getUsedSize());
                     copy.addData(message);
                     sd.transmitMessage(myAddress, partner, copy, 0, 0, 0,
                           bReliable);
                  }
                  catch (NCRSDException sde)
                  {
                     nRC = sde.getStatus();
                     gSysTrace.trace(16, gsClassName,
                           "broadcastMessage", "Transmission failed");
            
                  }
                  catch (NCRObjectPoolException e)
                  {
                     nRC = 2;
                  }
               }
               // Called once after all partners, whether or not any send failed, so the caller's
               // reference is given up here even on failure.
               message.releaseRef();
            }
            else
            {
               nRC = 2;
               gSysTrace.trace(16, gsClassName,
                     "broadcastMessage", "Unable to iterate partners list");
            }
         }
      }
      else
      {
         if (!bInitialized)
         {
            nRC = 4;
            gSysTrace
                  .trace(16, gsClassName, "broadcastMessage",
                        "This proxy or provider is not initialized");
         }
         else
         {
            nRC = 7;
            gSysTrace.trace(16, gsClassName,
                  "broadcastMessage",
                  "This proxy or provider is not connected to any partners");
         }
      }
      gSysTrace.trace(8, gsClassName, "broadcastMessage",
            "nRC = " + nRC);
      if (nRC != 0)
         throw(new NCRSDException(nRC));
   }

   public void respondToMessage(NCRSDAddress myAddress, NCRSDAddress partner,
         NCRByteBuffer response, int nRequestID) throws NCRSDException
   {
      respondToMessage(myAddress, partner, response, nRequestID, false);
   }

   /**
    * Passes nRequestID in the last request-ID position and zero in the other two, and registers no
    * tracker, so nothing waits for a reply. Not initialized gives status 4, not connected gives 7.
    */
   public void respondToMessage(NCRSDAddress myAddress, NCRSDAddress partner,
         NCRByteBuffer response, int nRequestID, boolean bReliable)
         throws NCRSDException
   {
      gSysTrace.trace(7, gsClassName, "respondToMessage",
            "response:", response.getBuffer(), response
                  .getUsedSize());
      int nRC = 0;
      if (bInitialized && bConnected)
      {
         try
         {
            sd
                  .transmitMessage(myAddress, partner, response, 0, 0,
                        nRequestID, bReliable);
         }
         catch (NCRSDException sde)
         {
            nRC = sde.getStatus();
            gSysTrace.trace(16, gsClassName,
                  "respondToMessage", "Transmission failed");
         }
      }
      else
      {
         if (!bInitialized)
         {
            nRC = 4;
            gSysTrace.trace(16, gsClassName,
                  "respondToMessage",
                  "This proxy or provider is not initialized");
         }
         else
         {
            nRC = 7;
            gSysTrace.trace(16, gsClassName,
                  "respondToMessage",
                  "This proxy or provider is not connected to any partners");
         }
      }
      gSysTrace.trace(8, gsClassName, "respondToMessage",
            "nRC = " + nRC);
      if (nRC != 0)
         throw(new NCRSDException(nRC));
   }

   public void transmitMessage(NCRSDAddress myAddress, NCRSDAddress partner,
         NCRByteBuffer message) throws NCRSDException
   {
      transmitMessage(myAddress, partner, message, null, null, 0, false);
   }

   public void transmitMessage(NCRSDAddress myAddress, NCRSDAddress partner,
      NCRByteBuffer message, boolean bReliable) throws NCRSDException
   {
      transmitMessage(myAddress, partner, message, null, null, 0, bReliable);
   }

   public void transmitMessage(NCRSDAddress myAddress, NCRSDAddress partner,
         NCRByteBuffer message, NCRSDRequestTracker requestTracker)
         throws NCRSDException
   {
      transmitMessage(myAddress, partner, message, null, requestTracker, 0,
            false);
   }

   public void transmitMessage(NCRSDAddress myAddress, NCRSDAddress partner,
         NCRByteBuffer message, NCRSDRequestTracker requestTracker,
         boolean bReliable) throws NCRSDException
   {
      transmitMessage(myAddress, partner, message, null, requestTracker, 0,
            bReliable);
   }

   public void transmitMessage(NCRSDAddress myAddress, NCRSDAddress partner,
         NCRByteBuffer message, NCRSDStatusRequestTracker statusTracker,
         NCRSDRequestTracker requestTracker, int nSecondaryTimeout)
         throws NCRSDException
   {
      transmitMessage(myAddress, partner, message, statusTracker,
            requestTracker, nSecondaryTimeout, false);
   }

   /**
    * Registers the trackers, sends, then blocks for replies. With a status tracker, that tracker
    * gets the first wait, using nMessageTimeout, and requestTracker gets the second, using
    * nSecondaryTimeout. Without one, requestTracker alone gets the first wait. Their request IDs
    * fill the first two request-ID slots of the send, and status 5 means a wait timed out.
    */
   public void transmitMessage(NCRSDAddress myAddress, NCRSDAddress partner,
         NCRByteBuffer message, NCRSDStatusRequestTracker statusTracker,
         NCRSDRequestTracker requestTracker, int nSecondaryTimeout, boolean bReliable)
         throws NCRSDException
   {
      gSysTrace.trace(7, gsClassName, "transmitMessage");
      int nRC = 0;
      NCRSDRequestTracker tracker1;
      NCRSDRequestTracker tracker2;
      if (bInitialized && bConnected)
      {
         // Example: statusTracker S and requestTracker R give tracker1 = S and tracker2 = R. Only
         // R gives tracker1 = R and tracker2 = null. Neither gives both null, and the call returns
         // right after sending.
         tracker1 = ((statusTracker != null) ? statusTracker : requestTracker);
         tracker2 = ((statusTracker != null) ? requestTracker : null);
         // Trackers are added before the send so a reply that arrives before the wait begins still
         // finds its tracker in responseReceived.
         synchronized (outstandingRequestsListLock)
         {
            if (statusTracker != null)
            {
               outstandingRequestsList.trackRequest(statusTracker);
            }
            if (requestTracker != null)
            {
               outstandingRequestsList.trackRequest(requestTracker);
            }
         }
         try
         {
            sd.transmitMessage(myAddress, partner, message,
                  (tracker1 != null ? tracker1.getRequestID() : 0),
                  (tracker2 != null ? tracker2.getRequestID() : 0), 0, 
                  bReliable);
         }
         catch (NCRSDException sde)
         {
            nRC = sde.getStatus();
            gSysTrace.trace(16, gsClassName,
                  "transmitMessage", "Failed to transmit message");
         }
         // Each path that gets no reply removes the tracker itself, since only responseReceived
         // removes trackers whose reply did arrive.
         if (tracker1 != null)
         {
            if (nRC == 0)
            {
               if (!tracker1.getResponseReceivedEvent().waitEvent(
                     nMessageTimeout))
               {
                  nRC = 5;
                  synchronized (outstandingRequestsListLock)
                  {
                     outstandingRequestsList.removeTracker(tracker1.getRequestID());
                  }
                  gSysTrace.trace(16, gsClassName,
                        "transmitMessage", "Timed out waiting for a response");
               }
            }
            else
            {
               synchronized (outstandingRequestsListLock)
               {
                  outstandingRequestsList.removeTracker(tracker1.getRequestID());
               }
            }
         }
         if (tracker2 != null)
         {
            // The second wait happens only if the send succeeded, the first reply came in time and
            // its status is 0; otherwise the second tracker is dropped without waiting. Example: a
            // status reply of 3 leaves nRC at 0, and the method returns normally, with that status
            // left in statusTracker for the caller.
            if ((nRC == 0)
                  && (statusTracker.getStatus() == 0))
            {
               if (!tracker2.getResponseReceivedEvent().waitEvent(
                     nSecondaryTimeout))
               {
                  nRC = 5;
                  synchronized (outstandingRequestsListLock)
                  {
                     outstandingRequestsList.removeTracker(tracker2.getRequestID());
                  }
                  gSysTrace.trace(16, gsClassName,
                        "transmitMessage",
                        "Timed out waiting for a second response");
               }
            }
            else
            {
               synchronized (outstandingRequestsListLock)
               {
                  outstandingRequestsList.removeTracker(tracker2.getRequestID());
               }
            }
         }
      }
      else
      {
         if (!bInitialized)
         {
            nRC = 4;
            gSysTrace
                  .trace(16, gsClassName, "transmitMessage",
                        "This proxy or provider is not initialized");
         }
         else
         {
            nRC = 7;
            gSysTrace.trace(16, gsClassName,
                  "transmitMessage",
                  "This proxy or provider is not connected to any partners");
         }
      }
      gSysTrace.trace(8, gsClassName, "transmitMessage",
            "nRC = " + nRC);
      if (nRC != 0)
         throw(new NCRSDException(nRC));
   }

   /**
    * Asks the proxy to drop the link from myAddr to addr, ignoring any exception, and does nothing
    * unless initialized and connected. It does not remove addr from partnersList.
    */
   public void disconnectPartner(NCRSDAddress addr)
   {
      gSysTrace.trace(7, gsClassName, "connectionMade",
            "addr = " + addr.toString());
      if (bInitialized && bConnected)
      {
         try
         {
            sd.disconnectFromPartner(myAddr, addr);
         }
         catch (Exception e)
         {
            // swallow
         }
      }
      gSysTrace.trace(8, gsClassName, "connectionMade");
   }

   /**
    * Adds a new NCRSDAddress built from theAddr rather than theAddr itself, without checking for
    * duplicates, and marks the client connected.
    */
   public void connectionMade(NCRSDAddress theAddr)
   {
      gSysTrace.trace(7, gsClassName, "connectionMade");
      NCRSDAddress addr = new NCRSDAddress(theAddr);
      if (addr != null)
      {
         synchronized (partnersListLock)
         {
            partnersList.add(addr);
         }
         bConnected = true;
         addr = null;
      }
      else
      {
         gSysTrace.trace(16, gsClassName, "connectionMade",
               "Unable to allocate address object");
      }
      gSysTrace.trace(8, gsClassName, "connectionMade");
   }

   /**
    * Removes the first entry equal to theAddr. bConnected is recomputed only when one was found,
    * so an unknown address leaves it unchanged. Example: with two partners, losing one keeps
    * bConnected true, and losing the second makes it false.
    */
   public void connectionLost(NCRSDAddress theAddr)
   {
      gSysTrace.trace(7, gsClassName, "connectionLost");
      final int nIndex;
      synchronized (partnersListLock)
      {
         nIndex = partnersList.indexOf(theAddr);
         if (nIndex >= 0)
         {
            partnersList.remove(nIndex);
            bConnected = (partnersList.size() > 0);
         }
         else
         {
            gSysTrace.trace(16, gsClassName, "connectionLost",
                  "Address of lost connection is not in partners list, addr = "
                        + theAddr.toString());
         }
      }
      gSysTrace.trace(8, gsClassName, "connectionLost");
   }

   /**
    * REASON_NOT_RESPONDING selects partners with a different SD provider ID than myAddr. Any other
    * reason also selects those with the same provider but a different SD ID. Each one is then
    * passed to connectionLost, whose nested lock on partnersListLock is allowed because Java
    * monitors are reentrant. An empty selection is traced as an error.
    */
   public void communicationInterrupted(int nReason)
   {
      gSysTrace.trace(7, gsClassName,
            "communicationInterrupted");
      LinkedList affectedPartners = null;
      NCRSDAddress addr;
      synchronized (partnersListLock)
      {
         affectedPartners = removePartners(((nReason == ANCRSDBaseConnectionHandler.REASON_NOT_RESPONDING) ? SELECT_DIFFERENT_SD_PROVIDER
               : SELECT_DIFFERENT_SD));
         if ((affectedPartners != null) && (affectedPartners.size() > 0))
         {
            while (affectedPartners.size() > 0)
            {
               addr = (NCRSDAddress) affectedPartners.removeFirst();
               // The entry is put back so that connectionLost finds and removes it.
               partnersList.add(addr);
               connectionLost(addr);
               addr = null;
            }
         }
         else
         {
            gSysTrace.trace(16, gsClassName,
                  "communicationInterrupted",
                  "Unable to get list of affected partners");
         }
      }
      gSysTrace.trace(8, gsClassName,
            "communicationInterrupted");
   }

   public abstract void communicationRestored(int nReason);
   /**
    * Drops every partner whose SD provider ID and SD ID both match addr. The selection is built
    * under the lock, and each partner then goes through connectionLost, which takes the lock again
    * and updates bConnected.
    */
   public void sdProxyOffline(NCRSDAddress addr)
   {
      gSysTrace.trace(7, gsClassName,
            "communicationInterrupted");
      LinkedList affectedPartners = null;
      NCRSDAddress partner;
      synchronized (partnersListLock)
      {
         affectedPartners = getPartners(SELECT_SAME_SD, addr);
      }
      if (affectedPartners != null)
      {
         while (affectedPartners.size() > 0)
         {
            partner = (NCRSDAddress) affectedPartners.removeFirst();
            connectionLost(partner);
            partner = null;
         }
      }
      else
      {
         gSysTrace.trace(16, gsClassName,
               "communicationInterrupted",
               "Unable to get list of affected partners");
      }
      gSysTrace.trace(8, gsClassName,
            "communicationInterrupted");
   }

   public abstract void messageReceived(NCRSDAddress partner, NCRSDAddress myAddress,
         NCRByteBuffer message, int nProxyReqID, int nProviderReqID);

   /**
    * Matches a reply to its waiting sender by nRequestID. The tracker is removed before parsing,
    * so a duplicate reply, or one whose sender already timed out and removed its tracker, finds
    * nothing and is only traced.
    */
   public void responseReceived(NCRSDAddress partner, NCRSDAddress myAddress,
         NCRByteBuffer response, int nRequestID)
   {
      gSysTrace.trace(7, gsClassName, "responseReceived",
            "response:", response.getBuffer(), response
                  .getUsedSize());
      NCRSDRequestTracker tracker = null;
      synchronized (outstandingRequestsListLock)
      {
         tracker = outstandingRequestsList.removeTracker(nRequestID);
      }
      if (tracker != null)
      {
         int[] offset =
         { 0 };
         // The returned value is discarded; the call only moves the offset cursor past a leading
         // short integer so parseResponse starts after it.
         response.getShortInteger(offset);
         try
         {
            tracker.parseResponse(response, offset);
            // Set only after a successful parse. If parseResponse throws, the event is never set
            // and the blocked transmitMessage ends with status 5 once its wait runs out.
            tracker.getResponseReceivedEvent().setEvent();
            gSysTrace.trace(512, gsClassName,
                  "responseReceived", "Response received for request "
                        + nRequestID);
            
         }
         catch (Exception e)
         {
            gSysTrace.trace(32, gsClassName,
                  "responseReceived",
                  "Unable to parse response received for request " + nRequestID);
        }
      }
      else
      {
         gSysTrace.trace(32, gsClassName,
               "responseReceived", "Response received for request "
                     + nRequestID + ", but no tracker was found");
      }
      gSysTrace.trace(8, gsClassName, "responseReceived");
   }
   /**
    * Returns the partners matching nSelect; only SELECT_SAME_SD selects any,
    * comparing SD provider ID and SD ID with theAddr.
    */
   protected LinkedList getPartners(int nSelect, NCRSDAddress theAddr)
   {
      LinkedList partners = new LinkedList();
      Iterator index;
      NCRSDAddress partner = null;
      boolean bAdd;
      // Reads partnersList without locking it, so callers must hold partnersListLock, as
      // sdProxyOffline does.
      index = partnersList.iterator();
      if (index != null)
      {
         while (index.hasNext())
         {
            partner = (NCRSDAddress) index.next();
            bAdd = false;
            if (partner != null)
            {
               if (nSelect == SELECT_SAME_SD)
               {
                  bAdd = ((theAddr.getSDProviderID() == partner
                        .getSDProviderID()) && (theAddr.getSDID() == partner
                        .getSDID()));
               }
               if (bAdd)
               {
                  partners.add(partner);
               }
            }
         }
      }
      return partners;
   }

   /**
    * Removes and returns partners that differ from myAddr. Example: with myAddr at provider 3 and
    * SD 1, partner (4,1) is taken by both selectors, (3,2) only by SELECT_DIFFERENT_SD, and (3,1)
    * by neither. The caller must hold partnersListLock.
    */
   protected LinkedList removePartners(int nSelect)
   {
      LinkedList partners = new LinkedList();
      Iterator index;
      NCRSDAddress partner = null;
      boolean bAdd;
      index = partnersList.iterator();
      if (index != null)
      {
         while (index.hasNext())
         {
            partner = (NCRSDAddress) index.next();
            if (partner != null)
            {
               bAdd = partner.getSDProviderID() != myAddr.getSDProviderID();
               if (!bAdd && nSelect == SELECT_DIFFERENT_SD)
               {
                  bAdd = partner.getSDID() != myAddr.getSDID();
               }
               if (bAdd)
               {
                  partners.add(partner);
               }
            }
         }
      }
      // Removal is a second pass because removing from partnersList during its own iteration would
      // make the iterator throw ConcurrentModificationException. remove(Object) drops the first
      // equal entry, so a duplicated partner is collected and removed once per occurrence.
      index = partners.iterator();
      if (index != null)
      {
         while (index.hasNext())
         {
            partner = (NCRSDAddress) index.next();
            if (partner != null)
            {
               partnersList.remove(partner);
            }
         }
      }
      return partners;
   }
}
