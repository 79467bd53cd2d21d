/*
 * Implements claiming and releasing for a device that one client must hold before enabling it.
 * claim sends a claim request to the model handler and then waits on a second tracker for the
 * result that comes back later. On success it sets bClaimed, refreshes model properties and turns
 * event delivery on. release first waits for any diagnostics lockout, then disables the device and
 * sends a release request. On success it clears bClaimed, resets properties and drops queued
 * events. Both request paths run under lock.
 */
package com.norsarel.retail.jpos.services;

import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;
import com.norsarel.retail.util.NCRProcessInfo;

import jpos.JposConst;
import jpos.JposException;

public abstract class ANCRExclusiveService extends ANCRBaseService {

	public void claim(int timeout) throws JposException {
		checkEntry(1);  //   ( Must be open )

		//  check valid ranges
		if (timeout < 0 && timeout != JposConst.JPOS_FOREVER)
		{
			// Any negative timeout other than JPOS_FOREVER is rejected: -5 throws JPOS_E_ILLEGAL,
			// while JPOS_FOREVER is passed on in the request.
			if (eventLog != null) {
				String[] args = { sDeviceServiceDescription, sLogicalName, "JPOS_E_ILLEGAL"};
				eventLog.logEvent( -1073666281 , args);
			}

			throw new JposException(JposConst.JPOS_E_ILLEGAL,
									strResources.getString("InvalidTimeout"));
		}

		// ----------------------------------------------------------------
		// If we currently own the claim, then just return.  Otherwise,
		// try to claim the device.
		// ----------------------------------------------------------------
		if ( bClaimed )
			return;
		else
		{
			// The early return above tests only bClaimed, so claiming an already claimed service
			// returns without contacting the model handler. When modelHandler is null, claim
			// returns without sending anything or changing state.
			synchronized(lock)
			{
				if (modelHandler != null)
				{
					int nCheckResponse  = 0xffffffff;

					// claimTracker receives the immediate answer to the transmitted request, and
					// responseTracker receives the final claim result later.
					NCRSDIntegerRequestTracker claimTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
					NCRSDIntegerRequestTracker responseTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

					// claim request message
					NCRByteBuffer messageBuffer = new NCRByteBuffer( 6 );
					// Request layout is the short message code 6, the claim tracker ID, the
					// response tracker ID, the timeout, and then the caller's process ID.
					messageBuffer.addShortInteger((short) 6);
					messageBuffer.addInteger(claimTracker.getRequestID());
					messageBuffer.addInteger(responseTracker.getRequestID());
					messageBuffer.addInteger(timeout);
					messageBuffer.addInteger(NCRProcessInfo.getCurrentProcessId());

					// responseTracker is registered before transmitting so a fast result can still
					// be matched. Each failure path below removes it again.
					modelProxy.trackRequest(responseTracker);

					try
					{
						modelProxy.transmitMessage(modelHandler, messageBuffer, claimTracker, false);
						nCheckResponse = claimTracker.getResponse();
					}
					catch (NCRSDException sde)
					{
						nCheckResponse = 0xffffffff;
						modelProxy.removeTracker(responseTracker.getRequestID());
						if( eventLog != null)
						{
							String[] args1 = { sDeviceServiceDescription, sLogicalName, "JPOS_E_FAILURE" };
							eventLog.logEvent( -1073666281 , args1);
						}
						throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), sde);
					}

					// A nonzero first answer means the request was refused outright, so there is
					// no wait and the else branch passes that code on.
					if (nCheckResponse == JposConst.JPOS_SUCCESS)
					{
						
						// The wait is at least 5000 ms: a timeout of 2000 or JPOS_FOREVER waits
						// 5000, and a timeout of 8000 waits 8000.
						int del = 5000;
						if( timeout > 5000 )
							del = timeout;

						int nResult = 0xffffffff;
                		if( responseTracker.getResponseReceivedEvent().waitEvent(del) == true)
	                	{
	                		nResult = responseTracker.getResponse();
    			
							if(nResult == JposConst.JPOS_SUCCESS)
							{
								bClaimed  = true;
								updateModelProperties();
								// Events are enabled only once the claim succeeds, and release
								// turns them off again.
								eventManager.setEventsEnabled(true);
							}
						}
						else
						{
							// A missing result is reported as JPOS_E_TIMEOUT, and the tracker is
							// dropped so a late reply finds no match.
							nResult = JposConst.JPOS_E_TIMEOUT;
							modelProxy.removeTracker(responseTracker.getRequestID());
							
						}

						// Analyze Return
						if (nResult != JposConst.JPOS_SUCCESS && eventLog != null) {
							String[] args = { sDeviceServiceDescription, sLogicalName, "JPOS_E_FAILURE" };
							eventLog.logEvent( -1073666281 , args);
						}
						
						translateStatusAndThowException(nResult);
					} // end CLAIM true
					else
					{
						if( eventLog != null)
						{
							String[] args1 = { sDeviceServiceDescription, sLogicalName, "JPOS_E_FAILURE" };
							eventLog.logEvent( -1073666281 , args1);
						}
						
						modelProxy.removeTracker(responseTracker.getRequestID());
						translateStatusAndThowException(nCheckResponse);
					} // end claim false

					// This completion event is logged only if translateStatusAndThowException
					// returns normally for the result.
					if( eventLog != null)
					{
   			   			 String[] args4 = { sDeviceServiceDescription, sLogicalName };
   			   			 eventLog.logEvent( 1073817366 , args4); 
					}
				}
			}

		}
	}

	
	public void release()
                        throws JposException
    {
        // ----------------------------------------------------------------
        // Wait while diagnostics hold the lockout.
        // ----------------------------------------------------------------
        InSvcDiagLockout.claim(-1);
        InSvcDiagLockout.release();


        // Flags 3 require the service to be open and claimed.
        checkEntry(3);
        
        // ----------------------------------------------------------------
        // Set DeviceEnabled to false if it's currently enabled.
        // ----------------------------------------------------------------
        if(bDeviceEnabled) {
	        // The device is disabled before the release request is sent. A failure here aborts the
	        // release with JPOS_E_FAILURE wrapping the cause, and bClaimed stays set.
	        try {
				setDeviceEnabled(false);
			} catch(JposException e) {
			    throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("ReleaseFailed"), e);
			}
        }

		int                         nCheckResponse  = 0xffffffff;
		synchronized(lock)
		{
			if (modelHandler != null)
			{
				NCRByteBuffer         messageBuffer   = new NCRByteBuffer( 6 );
				NCRSDIntegerRequestTracker  requestTracker  = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

				// release request message
				messageBuffer.addShortInteger((short) 7);
				// The release message is code 7 followed by one request ID. There is no second
				// tracker, so the answer to the transmitted request is the final result.
				messageBuffer.addInteger(requestTracker.getRequestID());

				try {
					modelProxy.transmitMessage(modelHandler, messageBuffer, requestTracker, false);
					nCheckResponse = requestTracker.getResponse();

					if (nCheckResponse == JposConst.JPOS_SUCCESS) {
						bClaimed   = false;
						resetProperties(2);
						
						//no unclaimed data events
				        eventManager.setEventsEnabled(false);
	                    // Queued events are discarded so that nothing captured while claimed is
	                    // delivered after release.
	                    eventManager.removeAllEvents();
					} else
						translateStatusAndThowException(nCheckResponse);

				} catch (NCRSDException sde){
					throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), sde);
				}
			}
		}  // synchronized(lock)
	}

	// entry flags: 1 open, 2 claimed, 4 enabled, 8 disabled, 0x10 idle
	protected void checkEntry(int nEntryFlags) throws JposException {
	    // Checks run in bit order and the first failure wins: checkEntry(3) on a closed service
	    // throws JPOS_E_CLOSED rather than JPOS_E_NOTCLAIMED.
	    if((nEntryFlags & 1) != 0) {
	        if(!bOpened)
	            throw new JposException(JposConst.JPOS_E_CLOSED, strResources.getString("NotOpen"));
	    }
	    if((nEntryFlags & 2) != 0) {
	        if(!bClaimed)
	            throw new JposException(JposConst.JPOS_E_NOTCLAIMED, strResources.getString("NotClaimed"));
	    }
	    if((nEntryFlags & 4) != 0) {
	        if(!bDeviceEnabled)
	            throw new JposException(JposConst.JPOS_E_DISABLED, strResources.getString("NotEnabled"));
	    }
	    if((nEntryFlags & 8) != 0) {
	        if(bDeviceEnabled)
	            throw new JposException(JposConst.JPOS_E_ILLEGAL, strResources.getString("Enabled"));
	    }
	    if((nEntryFlags & 0x10) != 0) {
	        if(nState != JposConst.JPOS_S_IDLE)
	            throw new JposException(JposConst.JPOS_E_BUSY, strResources.getString("NotIdle"));
	    }
	}

    protected final int getDeviceEnabledCheckEntryFlags() {
        // Open plus claimed means enabling the device requires that this service holds the claim.
        return 3;
    }
    
	protected final boolean isOKToFireDirectIOEvents() {
	    // DirectIO events go out only while the service is claimed and events are not frozen.
	    return !eventManager.areEventsFrozen() && bClaimed;
	}
}
