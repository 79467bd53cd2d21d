package com.norsarel.retail.service;

import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDRequestTrackingList;
import com.norsarel.retail.system.ANCRRetailException;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.LinkedList;

/**
 * Abstract base for a service proxy. It keeps the provider connections in llProviders and passes
 * initialization, attach and transmission to the inner proxy.
 */
public abstract class ANCRBaseServiceProxy {
	protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace(); 
	private static final String gsClassName = "ANCRBaseServiceProxy"; 


	protected LinkedList						llProviders; 
	protected String							sServiceParameters; 
	protected boolean		  					bInitialized; 
	protected int								nReqID; 
	protected NCRSDProviderToken				providerToken; 
	protected NCRSDFindProviderToken			findProviderToken; 
	protected NCRSDRequestTrackingList			outstandingRequests;
	protected boolean							bMultiConnect;
	private Object								lock; 

	/**
	 * Inner proxy delegate 
	 */
	protected NCRSDLegacyInnerProxy				innerProxy; 


	

	/**
	 * Constructor. 
	 */
	protected ANCRBaseServiceProxy() {
		// Service parameters start as an empty string rather than null.
		this.sServiceParameters = ""; 
		this.providerToken = null; 
		this.findProviderToken = null; 
		this.llProviders = new LinkedList(); 
		this.lock = new Object(); 

		this.innerProxy = new NCRSDLegacyInnerProxy(this); 
		this.outstandingRequests = this.innerProxy.getRequestTrackingList(); 

		this.nReqID = 1; 
	}


	NCRSDLegacyInnerProxy getInnerProxy() {
		return this.innerProxy; 
	}

	public String getServiceParameters() {
		return this.sServiceParameters; 
	}

	public boolean isInitialized() {
		return this.bInitialized; 
	}

	public void setServiceParameters(String s) {
		this.sServiceParameters = s; 
	}

	/**
	 * Basic initialization of the service proxy. 
	 * Initializes the inner proxy. 
	 * 
	 * @throws ANCRRetailException
	 * None
	 */
	public void initialize() throws ANCRRetailException {
		// The status starts at 18, the "already initialized" code. If the inner call returns
		// normally, the status stays 18 and is turned into 0 below. If bInitialized is already
		// true, the status stays 18 and the call throws NCRSDException(18).
		int		nStatus = 18; 

		gSysTrace.trace(7, gsClassName, "initialize"); 

		synchronized (this.lock) {

			if (this.bInitialized == false) {

				if (this.innerProxy != null) {
					try {
						this.innerProxy.initialize(); 
					}
					catch (NCRSDException e) {
						nStatus = e.getStatus(); 
					}

					if (nStatus == 18) {			// already initialized
						nStatus = 0; 
						// this is OK to have were not in control of the underlying inner object
						gSysTrace.trace(32, gsClassName, "initialize", "Inner proxy already initialized, this is acceptable."); 
					}

					if (nStatus == 0)
						this.bInitialized = true; 

					// A proxy that initialized but is not connected is only traced, not reported
					// as an error.
					if (nStatus == 0 && this.innerProxy.isConnected() == false) {
						// something is wrong here
						// we are not connected
						gSysTrace.trace(32, gsClassName, "initialize", "Inner proxy initialization succeeded, but still not connected."); 
					}
				}
				else {
					// Status 1 is thrown after the exit trace.
					nStatus = 1; 
					gSysTrace.trace(16, gsClassName, "initialize", "No inner proxy"); 
				}
			}
			else {
				gSysTrace.trace(16, gsClassName, "initialize", "Already initialized"); 
			}

		}

		gSysTrace.trace(8, gsClassName, "initialize"); 
		if (nStatus != 0)
			throw new NCRSDException(nStatus); 
	}
	
	
	/**
	 * Free up all provider connections and the inner proxy. 
	 * 
	 * No exceptions are thrown 
	 */
	public void terminate() {
		gSysTrace.trace(7, gsClassName, "terminate"); 

		synchronized (this.lock) { 

			if (this.bInitialized == true) {

				// Every provider handler is removed and terminated before the inner proxy is shut
				// down.
				synchronized (this.llProviders) {
					while (this.llProviders.size() != 0) {
						ANCRSDBaseConnectionHandler cx = (ANCRSDBaseConnectionHandler) this.llProviders.removeFirst(); 
						cx.terminate(); 
						cx = null; 
					}
				}
	
				try { 
					this.innerProxy.terminate(); 
					// The inner proxy is cleared only when its terminate succeeds. bInitialized is
					// reset either way.
					this.innerProxy = null; 
				}
				catch (NCRSDException e) { 
				}

				this.bInitialized = false; 
			}
		}

		gSysTrace.trace(8, gsClassName, "terminate"); 
	}


	/**
	 * Called when the inner proxy is connected to a provider. 
	 * Adds the connection handler to the list of providers. 
	 * 
	 * @param	aHandler	The provider connection that was made
	 */
	protected void connectionMade(ANCRSDBaseConnectionHandler aHandler) {
		gSysTrace.trace(7, gsClassName, "connectionMade"); 

		// Adding and removing providers lock the list itself, while initialize, terminate and
		// attachProviders lock the lock field.
		synchronized (this.llProviders) {
			this.llProviders.add(aHandler); 
		}

		gSysTrace.trace(8, gsClassName, "connectionMade"); 
	}


	/**
	 * Remove the connection from the list of existing connections 
	 * and terminate it. 
	 * 
	 * @param	nUnexpected	Non-zero if the connection was lost unexpectedly (not used here)
	 * @param	aHandler	The provider connection to remove
	 */
	protected void connectionLost(int nUnexpected, ANCRSDBaseConnectionHandler aHandler) {
		gSysTrace.trace(7, gsClassName, "connectionLost"); 

		synchronized (this.llProviders) {
			// nUnexpected is ignored here. The handler is terminated only if it was still in the
			// list, so a repeated report terminates it once.
			if (this.llProviders.remove(aHandler)) {
				aHandler.terminate(); 
				aHandler = null; 
			}
		}

		gSysTrace.trace(8, gsClassName, "connectionLost"); 
	}


 	/**
	 * Data has been received from the connected node. 
	 * 
	 * @param	msg		Data received 
	 * @param	cx		Connection the data was received on 
	 */
	protected abstract void messageReceived(NCRByteBuffer msg, ANCRSDBaseConnectionHandler cx);


	/**
	 * Connect to a provider.
	 * 
	 * @param	criteria	Driver criteria of the provider to connect to. 
	 * @throws NCRSDException
	 * None
	 */
	protected void attachProviders(NCRServiceCriteria criteria) throws NCRSDException {
		attachProviders(criteria, false); 
	}


	/**
	 * Connect to a provider.
	 * 
	 * @param	criteria	Driver criteria of the provider to connect to.
	 * @param	bMulti		Create a multiple connection node 
	 * @throws NCRSDException
	 * None
	 */
	protected void attachProviders(NCRServiceCriteria criteria, boolean bMulti) throws NCRSDException {
		int		nStatus = 0; 

		gSysTrace.trace(7, gsClassName, "attachProviders"); 

		synchronized(this.lock) {
			// The flag is recorded before the inner call, so it keeps the new value even when
			// attaching fails.
			this.bMultiConnect = bMulti; 

			try {
				// A null criteria throws NullPointerException here, before the inner proxy is
				// reached.
				this.innerProxy.attachProviders(criteria.getCriteria(), bMulti); 
			}
			catch (NCRSDException e) {
				nStatus = e.getStatus(); 
			}
		}

		gSysTrace.trace(8, gsClassName, "attachProviders"); 
		if (nStatus != 0)
			throw new NCRSDException(nStatus); 
	}


	/**
	 * Transmit data to the indicated connection without request tracking. 
	 *  
	 * @param	providerHandle	Provider connection data is to be sent via 
	 * @param	msg				buffer of data to transmit  
	 * @param	fIgnoreTChecks	Should TChecks be ignored?  
	 * @throws NCRSDException
	 * None 
	 */
	protected void transmitMessage(ANCRSDBaseConnectionHandler providerHandle, NCRByteBuffer msg, boolean fIgnoreTChecks) throws NCRSDException {
		transmitMessage(providerHandle, msg, null, fIgnoreTChecks); 
	}


	/**
	 * Transmit data to the indicated connection. 
	 *  
	 * @param	providerHandle	Provider connection data is to be sent via 
	 * @param	msg				buffer of data to transmit
	 * @param	tracker			The request tracker track this request. Can be null to indicate no tracking.
	 * @param	fIgnoreTChecks	Should TChecks be ignored?  
	 * @throws NCRSDException
	 * None 
	 */
	protected void transmitMessage(ANCRSDBaseConnectionHandler providerHandle, NCRByteBuffer msg, NCRSDRequestTracker tracker, boolean fIgnoreTChecks) throws NCRSDException {
		int		nStatus = 0; 

		gSysTrace.trace(7, gsClassName, "transmitMessage"); 

		try {
			this.innerProxy.transmitMessage(providerHandle, msg, tracker, fIgnoreTChecks); 
		}
		catch (NCRSDException e) {
			nStatus = e.getStatus(); 
		}

		gSysTrace.trace(8, gsClassName, "transmitMessage"); 

		if (nStatus != 0)
			throw new NCRSDException(nStatus); 
	}


	/**
	 * Disconnect from provider.
	 * 
	 * @param	providerHandle		Provider connection to close 
	 */
	public void disconnectProvider(ANCRSDBaseConnectionHandler providerHandle)  {
		gSysTrace.trace(7, gsClassName, "transmitMessage"); 

		// This does nothing after terminate has cleared the inner proxy, or when no handle is
		// given.
		if (this.innerProxy != null && providerHandle != null)
			this.innerProxy.disconnectPartner(providerHandle.getPartnerAddress()); 

		gSysTrace.trace(8, gsClassName, "transmitMessage"); 
	}
}
