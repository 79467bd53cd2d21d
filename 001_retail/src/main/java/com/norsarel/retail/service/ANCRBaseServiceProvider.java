package com.norsarel.retail.service;

import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDRequestTrackingList;
import com.norsarel.retail.system.ANCRRetailException;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.LinkedList;

/**
 * Abstract base for a service provider. It keeps the connected proxies in llProxies, guarded by
 * lock, and passes initialization and transmission to the inner provider.
 */
public abstract class ANCRBaseServiceProvider {
	protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace(); 
	private static final String gsClassName = "ANCRBaseServiceProvider"; 


	protected ANCRSDBaseConnectionListener		localConnectionListener; 
	protected ANCRSDBaseConnectionListener		networkConnectionListener;
	protected LinkedList						llProxies; 
	protected int								nReqID; 
	protected NCRSDRequestTrackingList			outstandingRequests; 
	private Object								lock; 

	/**
	 * Inner provider delegate 
	 */
	private NCRSDLegacyInnerProvider			innerProvider; 


	

	/**
	 * Constructor. 
	 */
	protected ANCRBaseServiceProvider() {
		this.llProxies = new LinkedList(); 
		this.lock = new Object(); 

		this.innerProvider = new NCRSDLegacyInnerProvider(this); 
		// This must follow the line above because the tracking list is read from the inner
		// provider just created.
		this.outstandingRequests = this.innerProvider.getRequestTrackingList(); 

		// Request ids start at 1.
		this.nReqID = 1; 
	}


	NCRSDLegacyInnerProvider getInnerProvider() {
		return this.innerProvider; 
	}

	public ANCRSDBaseConnectionListener getLocalConnectionListener() {
		return this.localConnectionListener; 
	}

	public ANCRSDBaseConnectionListener getNetworkConnectionListener() {
		return this.networkConnectionListener; 
	}

	protected void setLocalConnectionListener(ANCRSDBaseConnectionListener connectionListener) {
		this.localConnectionListener = connectionListener; 
	}

	protected void setNetworkConnectionListener(ANCRSDBaseConnectionListener connectionListener) {
		this.networkConnectionListener = connectionListener; 
	}

	/**
	 * Basic initialization of the service provider. 
	 * Delegates to the inner provider. 
	 * 
	 * @throws ANCRRetailException
	 * None
	 */
	public void initialize() throws ANCRRetailException {
		this.innerProvider.initialize(); 
	}
	
	
	/**
	 * Basic termination of the service provider. 
	 * The implementation of this method is specific to 
	 * the service type being implemented. 
	 * 
	 * No exceptions are thrown
	 */
	public abstract void terminate(); 


	/**
	 * Add a newly connected proxy to the list of proxies. 
	 * 
	 * @param	aProxy	The proxy connection that was made
	 */
	protected void connectionMade(ANCRSDBaseConnectionHandler aProxy) {
		
		gSysTrace.trace(7, gsClassName, "connectionMade"); 

		synchronized (this.lock) { 
			this.llProxies.add(aProxy); 
		}

		gSysTrace.trace(8, gsClassName, "connectionMade"); 
	}


	/**
	 * Remove and terminate a proxy whose connection has gone down. 
	 * Nothing is done when nUnexpected is 0. 
	 * 
	 * @param	nUnexpected		Non-zero if the connection was lost unexpectedly
	 * @param	proxy			The proxy connection that has gone down 
	 */
	protected void connectionLost(int nUnexpected, ANCRSDBaseConnectionHandler proxy) {
		
		gSysTrace.trace(7, gsClassName, "connectionLost"); 

		// When nUnexpected is 0, the proxy stays in llProxies and is not terminated.
		if (nUnexpected != 0) {

			synchronized (this.lock) { 
				if (proxy != null) {
					// A proxy is terminated only if it was still in the list, so reporting the
					// same proxy twice terminates it once here.
					if (this.llProxies.remove(proxy)) {
						proxy.terminate(); 
						proxy = null; 
					}
				}
			}

		}

		gSysTrace.trace(8, gsClassName, "connectionLost"); 
	}
 
 
 	/**
	 * Data has been received from the client application. 
	 * 
	 * @param	msg			Msg received from the client application 
	 * @param	connection	Connection the data was received on 
	 */
	protected abstract void messageReceived(NCRByteBuffer msg, ANCRSDBaseConnectionHandler connection);


	/**
	 * Transmit data to the indicated connection. 
	 *  
	 * @param	localConnectionHandler	Connection data is to be sent via 
	 * @param	msg						buffer of data to transmit  
	 * @param	fIgnoreTChecks			Should TChecks be ignored?  
	 * @throws NCRSDException
	 * None 
	 */
	protected void transmitMessage(ANCRSDBaseConnectionHandler localConnectionHandler, NCRByteBuffer msg, boolean fIgnoreTChecks) throws NCRSDException {
		transmitMessage(localConnectionHandler, msg, null, fIgnoreTChecks); 
	}


	/**
	 * Transmit data to the indicated connection. 
	 *  
	 * @param	localConnectionHandler	Connection data is to be sent via 
	 * @param	msg						buffer of data to transmit
	 * @param	tracker					The request tracker track this request. Can be null to indicate no tracking.
	 * @param	fIgnoreTChecks			Should TChecks be ignored?  
	 * @throws NCRSDException
	 * None 
	 */
	protected void transmitMessage(ANCRSDBaseConnectionHandler localConnectionHandler, NCRByteBuffer msg, NCRSDRequestTracker tracker, boolean fIgnoreTChecks) throws NCRSDException {
		int		nStatus = 0; 

		gSysTrace.trace(7, gsClassName, "transmitMessage"); 

		try {
			this.innerProvider.transmitMessage(localConnectionHandler, msg, tracker, fIgnoreTChecks); 
		}
		catch (NCRSDException e) {
			// The status is caught and thrown again after the exit trace, so the exit trace is
			// always written. Only the status number reaches the caller. A status of 0 raises
			// nothing.
			nStatus = e.getStatus(); 
		}

		gSysTrace.trace(8, gsClassName, "transmitMessage"); 

		if (nStatus != 0)
			throw new NCRSDException(nStatus); 
	}
}
