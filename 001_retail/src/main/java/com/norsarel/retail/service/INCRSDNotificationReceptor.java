package com.norsarel.retail.service;

import com.norsarel.retail.util.NCRByteBuffer;

/**
 * Receives the events that NCRServiceDiscoveryProxy delivers to a registered proxy or provider.
 */
public interface INCRSDNotificationReceptor
{
   // A new message from partner; nMessageType and nMessageID are the sender's correlation IDs
   public void messageReceived(NCRSDAddress partner, NCRSDAddress myAddress, NCRByteBuffer message,
         int nMessageType, int nMessageID);

   // A response from partner to the request that carried nRequestID
   public void responseReceived(NCRSDAddress partner, NCRSDAddress myAddress, NCRByteBuffer response,
         int nRequestID);

   public void connectionMade(NCRSDAddress partner);

   public void connectionLost(NCRSDAddress partner);

   // The SD client at addr has gone offline
   public void sdProxyOffline(NCRSDAddress addr);

   public void communicationInterrupted(int nReason);

   public void communicationRestored(int nReason);
}
