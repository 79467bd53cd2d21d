/*
 * Callback contract between the connection code and a request helper: handle a received message
 * with its connection handler, send a heartbeat, or send an outbound message.
 */
package com.norsarel.retail.service;

import com.norsarel.retail.util.NCRByteBuffer;

interface          INCRSDRequestHelper
{
	// Processes a received message
	public void        processMessageReceived(ANCRSDInternalConnectionHandler clnHndlr, NCRByteBuffer msgToProcess);

    public void        processTransmitHeartbeat();
    public void        processTransmitMessage(ANCRSDInternalConnectionHandler clnHndlr, NCRByteBuffer pMsg);
        
}
