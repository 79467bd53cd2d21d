package com.norsarel.retail.config;

import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;
import com.norsarel.retail.util.NCRObjectPoolException;

/**
 * Package-private contract between key objects and the service connection. It supplies request IDs
 * and message buffers, sends each request together with the tracker that parses its reply, and
 * counts key-change listeners.
 */
interface INCRCDHelper
{
	/**
	 * Returns a new, unique request ID to be used with a request message between the server and application
	 *
	 * @return	a new and unique request ID
	 */
	public int getRequestID();

	/**
	 * Wrapper for retrieval of a NCRByteBuffer
	 *
	 * @param	nMessageID		ID of the request message
	 * @return	a valid ByteBuffer with header info included
	 */
	public NCRByteBuffer getSDMessageBuffer(int nMessageID) throws NCRObjectPoolException;

	/**
	 * Wrapper for transmission of a request message
	 *
	 * @param	bufRequest		message to transmit to the server
	 * @param	trackRequest	tracker (and callback/response storage) for the request
	 */
	public void transmitMessage(NCRByteBuffer bufRequest, NCRSDRequestTracker trackRequest) throws NCRSDException;

	/**
	 * Tells the helper that a new key listener has been created
	 *
	 * @param	handler		vector for listener notification
	 * @return	the listener handle
	 */
	public int addKeyListener(INCRCDKeyChangeListener handler);

	/**
	 * Tells the helper that a key listener has been removed.
	 * 
	 * @param  handler vector for listener notification
	 */
	public int removeKeyListener(INCRCDKeyChangeListener handler);
}
