package com.norsarel.retail.service;

import com.norsarel.retail.util.NCRByteBuffer;

/**
 * Receives the messages and the loss of an internal connection to the SD provider.
 */
interface INCRSDInternalConnectionEventListener
{
   public void messageReceived(ANCRSDInternalConnectionHandler handler, NCRByteBuffer message);

   public void connectionLost(ANCRSDInternalConnectionHandler handler, int nErrorCode);
}
