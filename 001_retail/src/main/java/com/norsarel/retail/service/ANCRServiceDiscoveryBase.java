package com.norsarel.retail.service;

import com.norsarel.retail.req.NCRQueuedRequestManager;
import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDRequestTrackingList;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;
import com.norsarel.retail.util.NCRByteBufferPool;
import com.norsarel.retail.util.NCRObjectPoolException;

/**
 * The connection to the SD provider shared by NCRServiceDiscoveryProxy: the handler, the message
 * buffers and request pools, the transmit queue, the heartbeat manager that processes received
 * messages, the trackers of requests awaiting the SD provider's reply, and the envelope format.
 * A connection lost for want of heartbeat answers is reconnected every reconnect delay until it
 * succeeds.
 */
abstract class ANCRServiceDiscoveryBase
      implements INCRSDInternalConnectionEventListener, INCRSDRequestHelper
{
   protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
   private static final String gsClassName = "ANCRServiceDiscoveryBase";

   // command, destination, source, key, data size, message type, message ID, response ID
   private static final int SD_ENVELOPE_HEADER_SIZE = 2 + 2 * 16 + 1 + 4 * 4;

   protected boolean bInitialized;
   protected NCRSDAddress myAddr = new NCRSDAddress();
   protected ANCRSDInternalConnectionHandler handler;
   protected NCRSDMessageRequestPool msgReqPool;
   // Processes received SD messages in order, and sends a heartbeat after a quiet period
   protected NCRSDHeartbeatMessageRequestManager messageRequestManager;
   // Sends the outgoing messages in order
   protected NCRQueuedRequestManager transmitQueue;
   protected int nUnansweredHeartbeats;

   private NCRByteBufferPool bufferPool = new NCRByteBufferPool(4, 1024);
   private NCRSDRequestTrackingList pendingRequests = new NCRSDRequestTrackingList();
   private byte nNextKey = 0;

   protected ANCRServiceDiscoveryBase()
   {
      msgReqPool = new NCRSDMessageRequestPool();
      msgReqPool.setRequestHelper(this);
      messageRequestManager = new NCRSDHeartbeatMessageRequestManager(this);
      transmitQueue = new NCRQueuedRequestManager();
   }

   // Connects to the SD provider and goes online; 0 on success
   protected abstract int reconnect();

   public int getSDEnvelopeHeaderSize()
   {
      return SD_ENVELOPE_HEADER_SIZE;
   }

   // An empty buffer for a message to the SD provider
   public NCRByteBuffer getSDMessageBuffer(int messageSize) throws NCRObjectPoolException
   {
      NCRByteBuffer buffer = (NCRByteBuffer)bufferPool.getObject();
      buffer.releaseBuffer(0);
      return buffer;
   }

   // An empty buffer for an envelope's data
   public NCRByteBuffer getMessageBuffer(int messageSize) throws NCRObjectPoolException
   {
      return getSDMessageBuffer(messageSize + SD_ENVELOPE_HEADER_SIZE);
   }

   /**
    * Writes the envelope header into the room reserved at the front of msgData, and encrypts the
    * data after it when asked to. nResponseID 0 marks a new message.
    */
   protected void fillEnvelopeHeader(NCRByteBuffer msgData, NCRSDAddress source, NCRSDAddress dest,
         int nMessageType, int nMessageID, int nResponseID, boolean bEncrypted)
   {
      byte nKey = 0;
      if (bEncrypted)
      {
         synchronized (this)
         {
            if (++nNextKey == 0)
               nNextKey = 1;
            nKey = nNextKey;
         }
      }
      NCRByteBuffer header = new NCRByteBuffer(SD_ENVELOPE_HEADER_SIZE);
      header.addShortInteger((short)8);
      dest.serialize(header);
      source.serialize(header);
      header.addByte(nKey);
      header.addInteger(msgData.getUsedSize() - SD_ENVELOPE_HEADER_SIZE);
      header.addInteger(nMessageType);
      header.addInteger(nMessageID);
      header.addInteger(nResponseID);
      msgData.setData(0, header);
      decrypt(msgData, SD_ENVELOPE_HEADER_SIZE, nKey);
   }

   // The envelope data is XORed with its key; key 0 leaves it clear
   protected void decrypt(NCRByteBuffer data, int nStart, byte nKey)
   {
      if (nKey != 0)
      {
         byte[] bytes = data.getBuffer();
         for (int i = nStart; i < data.getUsedSize(); i++)
            bytes[i] ^= nKey;
      }
   }

   /**
    * Sends an envelope to a partner served by another SD client. msgData must come from
    * getMessageBuffer; it is released once sent.
    */
   public void transmitMessage(NCRSDAddress source, NCRSDAddress dest, NCRByteBuffer msgData,
         int nMessageType, int nMessageID, int nResponseID, boolean bEncrypted) throws NCRSDException
   {
      fillEnvelopeHeader(msgData, source, dest, nMessageType, nMessageID, nResponseID, bEncrypted);
      NCRSDMessageRequest msgReq;
      try
      {
         msgReq = (NCRSDMessageRequest)msgReqPool.getObject();
      }
      catch (NCRObjectPoolException e)
      {
         msgData.releaseRef();
         throw new NCRSDException(2);
      }
      msgReq.resetRequest();
      msgReq.setType(NCRSDMessageRequest.TYPE_TRANSMIT);
      msgReq.setHandler(handler);
      msgReq.setMessageBuffer(msgData);
      sendMessage(msgReq);
   }

   // Queues the request for transmission; status 4 when there is no connection
   protected void sendMessage(NCRSDMessageRequest msgReq) throws NCRSDException
   {
      if (msgReq.getHandler() == null)
      {
         msgReq.getMessageBuffer().releaseRef();
         msgReq.setMessageBuffer(null);
         msgReq.releaseRef();
         throw new NCRSDException(4);
      }
      transmitQueue.addRequest(msgReq);
   }

   /**
    * Sends a request to the SD provider and waits for the reply that carries the tracker's
    * request ID. Status 5 when no reply comes within the handler's timeout.
    */
   protected void sendMessageAndWait(NCRSDMessageRequest msgReq, NCRSDRequestTracker tracker)
         throws NCRSDException
   {
      int nTimeout = (handler != null) ? handler.getTimeout() : 0;
      synchronized (pendingRequests)
      {
         pendingRequests.trackRequest(tracker);
      }
      try
      {
         sendMessage(msgReq);
      }
      catch (NCRSDException e)
      {
         synchronized (pendingRequests)
         {
            pendingRequests.removeTracker(tracker.getRequestID());
         }
         throw e;
      }
      if (!tracker.getResponseReceivedEvent().waitEvent(nTimeout))
      {
         synchronized (pendingRequests)
         {
            pendingRequests.removeTracker(tracker.getRequestID());
         }
         gSysTrace.trace(16, gsClassName, "sendMessageAndWait", "No reply to request " + tracker.getRequestID());
         throw new NCRSDException(5);
      }
   }

   // A reply from the SD provider: [int request ID][body parsed by the tracker]
   protected void handleResponseMessage(int[] nOffset, NCRByteBuffer theMessage)
   {
      NCRSDRequestTracker tracker;
      int nReqID = theMessage.getInteger(nOffset);
      synchronized (pendingRequests)
      {
         tracker = pendingRequests.removeTracker(nReqID);
      }
      if (tracker != null)
      {
         try
         {
            tracker.parseResponse(theMessage, nOffset);
         }
         catch (Exception e)
         {
            gSysTrace.trace(16, gsClassName, "handleResponseMessage", "Unable to parse the reply to request " + nReqID);
         }
         tracker.getResponseReceivedEvent().setEvent();
      }
   }

   public void processTransmitMessage(ANCRSDInternalConnectionHandler clnHndlr, NCRByteBuffer pMsg)
   {
      if (clnHndlr != null && clnHndlr.transmitMessage(pMsg) != 0)
         gSysTrace.trace(16, gsClassName, "processTransmitMessage", "Transmission failed");
   }

   /**
    * Sends a heartbeat; any received message answers it. Past the configured number of unanswered
    * heartbeats the connection counts as lost.
    */
   public void processTransmitHeartbeat()
   {
      final ANCRSDInternalConnectionHandler current = handler;
      if (!bInitialized || current == null)
         return;
      if (nUnansweredHeartbeats++ >= NCRSDConfiguration.getInstance().getMaxUnansweredHeartbeats())
      {
         gSysTrace.trace(16, gsClassName, "processTransmitHeartbeat", "The SD provider does not answer");
         // Not on this thread: the teardown stops it
         new Thread("SD reconnect")
         {
            public void run()
            {
               connectionLost(current, ANCRSDBaseConnectionHandler.REASON_NOT_RESPONDING);
               reconnectUntilOnline();
            }
         }.start();
         return;
      }
      NCRByteBuffer heartbeat = new NCRByteBuffer(2);
      heartbeat.addShortInteger((short)0);
      current.transmitMessage(heartbeat);
   }

   /**
    * Stops the queues (a new pair serves the next connection) and forgets the requests still
    * waiting, which then time out.
    */
   protected void cleanupResources()
   {
      bInitialized = false;
      nUnansweredHeartbeats = 0;
      transmitQueue.terminate();
      messageRequestManager.terminate();
      transmitQueue = new NCRQueuedRequestManager();
      messageRequestManager = new NCRSDHeartbeatMessageRequestManager(this);
      synchronized (pendingRequests)
      {
         pendingRequests.removeAllTrackers();
      }
   }

   // Tries to reconnect every reconnect delay until online, or until the last reference is gone
   private void reconnectUntilOnline()
   {
      while (true)
      {
         try
         {
            Thread.sleep(NCRSDConfiguration.getInstance().getReconnectDelay());
         }
         catch (InterruptedException e)
         {
         }
         synchronized (this)
         {
            if (bInitialized || reconnect() == 0)
               return;
         }
      }
   }
}
