package com.norsarel.retail.jpos.services;

import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;
import com.norsarel.retail.util.NCRProcessInfo;

import jpos.JposConst;
import jpos.JposException;

/**
 * Advisory locking: claiming is optional, and bOwnsClaim separates a claim held through this
 * object from bClaimed, which may be set while another holder is claimed.
 */
public abstract class ANCRClaimableService extends ANCRBaseService
{  
	
	/**************************************************************************
	 * 
	 * The following member is used for Advisory Locking
	 * 
	 * 
	 **************************************************************************/
	
	protected boolean         bOwnsClaim = false;           // true if claim is currently "owned" by client running in this object

	////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		          The following implement the Claim and Release methods.
	////////////////////////////////////////////////////////////////////////////////////////////

	/**************************************************************************
	 *
	 *  void                claim(int timeout)
	 *
	 *  <p>
	 *  <i>This method causes the Jpos Base Control Service to be claimed for
	 *  exclusive use by the application through the specific Control. Until the
	 *  Jpos Base Control Service is released, or the Control is closed, only that
	 *  Control can access the Jpos Base Control Service. If the claim cannot be
	 *  satisfied within the specified time, a JposException is thrown.</i>
	 *  <p>
	 *
	 * @param    timeout               Timeout in milliseconds, or -1 if no timeout.
	 * @throws   JposException
	 *
	 **************************************************************************/

	public void claim(int timeout)
                      throws JposException
	{
		 // Only being open is required; claiming is not a precondition for any other call here.
		 checkEntry(1);  //   ( Must be open )

		//  check valid ranges
		if (timeout < 0 && timeout != JposConst.JPOS_FOREVER)
		{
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
		if ( bClaimed && bOwnsClaim )
			return;
		else
		{
			synchronized(lock)
			{
				if (modelHandler != null)
				{
					// 0xffffffff is -1 and marks "no reply yet"; it never matches the success
					// value 0.
					int nCheckResponse  = 0xffffffff;
					
					// The claimTracker gets the immediate reply to the request, and the
					// responseTracker gets the later claim outcome, which may arrive after the
					// claim wait.
					NCRSDIntegerRequestTracker claimTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
					NCRSDIntegerRequestTracker responseTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
					
					// claim request message
					NCRByteBuffer messageBuffer = new NCRByteBuffer( 6 );
					messageBuffer.addShortInteger((short) 6);
					messageBuffer.addInteger(claimTracker.getRequestID());
					messageBuffer.addInteger(responseTracker.getRequestID());
					messageBuffer.addInteger(timeout);
					messageBuffer.addInteger(NCRProcessInfo.getCurrentProcessId());
					
					// The responseTracker is registered before transmitting, so an outcome that
					// arrives quickly still has a tracker to land in.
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

					// Zero means the request was accepted and the real outcome follows on
					// responseTracker.
					if(nCheckResponse == 0)
					{
						// The wait is at least 5000 ms, or the caller's timeout if that is longer:
						// 2000 waits 5000, 8000 waits 8000, and JPOS_FOREVER (-1) waits 5000.
						int nTimeout = 5000;  // default timeout
						if( timeout > 5000 )
							nTimeout = timeout;
						

						int nResult = 0xffffffff;
                		if( responseTracker.getResponseReceivedEvent().waitEvent(nTimeout) == true) {

							nResult = responseTracker.getResponse();

							if (nResult == JposConst.JPOS_SUCCESS) {
								bClaimed  = true;
								bOwnsClaim = true;
								updateModelProperties();
							}

						} else {
							nResult = JposConst.JPOS_E_TIMEOUT;
							// On timeout the tracker is dropped, so a late outcome is not matched
							// to this request.
							modelProxy.removeTracker(responseTracker.getRequestID());
						}

						if (nResult == JposConst.JPOS_E_FAILURE && eventLog != null) {
							String[] args = { sDeviceServiceDescription, sLogicalName, "JPOS_E_FAILURE" };
							eventLog.logEvent( -1073666281 , args);
						}
						
						// The success log below is reached only if this call returns without
						// throwing.
						translateStatusAndThowException(nResult);
					} 
					else
					{
						if( eventLog != null)
						{
							String[] args1 = { sDeviceServiceDescription, sLogicalName, "JPOS_E_FAILURE" };
							eventLog.logEvent( -1073666281 , args1);
						}
						// No outcome is awaited after a rejected request, so its tracker is
						// dropped before reporting the status.
						modelProxy.removeTracker(responseTracker.getRequestID());
						translateStatusAndThowException(nCheckResponse);
					}
					
					if( eventLog != null)
					{
   			   			 String[] args4 = { sDeviceServiceDescription, sLogicalName };
   			   			 eventLog.logEvent( 1073817366 , args4);
					}
					
				} // modelHandler != null
			}  // synchronized(lock)
		}
	}

	/**************************************************************************
	 *
	 *  void                release()
	 *
	 *
	 * <p>
	 * <i>This method causes the Control to release exclusive ownership of the
	 *  Jpos Base Control Service.</i>
	 * <p>
	 *
	 *
	 * @throws   JposException
	 *
	 *
	 **************************************************************************/
	public void release()
                        throws JposException
    {
        // ----------------------------------------------------------------
        // Wait while diagnostics hold the lockout.
        // ----------------------------------------------------------------
        InSvcDiagLockout.claim(-1);
        // Claiming and immediately releasing the lockout blocks, with no timeout, until
        // diagnostics give it up, without holding it during the release.
        InSvcDiagLockout.release();


		checkEntry(1);

		// Only the holder that owns the claim may release it. A claim held elsewhere is reported
		// as not claimed.
		if ( !bOwnsClaim)  // Make sure we own the claim
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED,
									strResources.getString("NotClaimed"));

		int                         nCheckResponse  = 0xffffffff;
		synchronized(lock)
		{
			if (modelHandler != null)
			{
				NCRByteBuffer         messageBuffer   = new NCRByteBuffer( 6 );
				NCRSDIntegerRequestTracker  requestTracker  = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

				// release request message
				messageBuffer.addShortInteger((short) 7);
				messageBuffer.addInteger(requestTracker.getRequestID());

				try {
					modelProxy.transmitMessage(modelHandler, messageBuffer, requestTracker, false);
					nCheckResponse = requestTracker.getResponse();

					if (nCheckResponse == JposConst.JPOS_SUCCESS) {
						bClaimed   = false;
						bOwnsClaim = false;
						resetProperties(2);
					} else
						translateStatusAndThowException(nCheckResponse);

				} catch (NCRSDException sde){
					throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), sde);
				}
			}
		}  // synchronized(lock)
	}

	/**
	 * DirectIO events fire while events are not frozen and either no claim is recorded or this
	 * object owns it.
	 */
	protected boolean isOKToFireDirectIOEvents() {
	    return !eventManager.areEventsFrozen() && (!bClaimed || bOwnsClaim);
	}	 
	
	// entry flags: 1 open, 2 claimed, 4 enabled, 8 disabled, 0x10 idle
	protected void checkEntry(int nEntryFlags) throws JposException {
	    if((nEntryFlags & 1) != 0) {
	        if(!bOpened)
	            throw new JposException(JposConst.JPOS_E_CLOSED, strResources.getString("NotOpen"));
	    }
	    //claimed
	    if((nEntryFlags & 2) != 0) {
	        // Without our own claim, flag 2 still passes unless numeric property 1 is nonzero.
	        // This lets unclaimed callers proceed when nobody holds the claim.
	        if(!bOwnsClaim) {
	            //We aren't claimed.  Is someone else claimed?
                int claimedState = getNumericProperty((short) 1);
                if(claimedState != 0) {
                    //Someone else is claimed
                    throw new JposException(JposConst.JPOS_E_CLAIMED, strResources.getString("Claimed"));
                }
            }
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
	
    /**
     * Enabling the device requires only being open, not a claim.
     */
    protected final int getDeviceEnabledCheckEntryFlags() {
        return 1;
    }
}
