package com.norsarel.retail.jpos.services;

import com.norsarel.retail.service.ANCRBaseServiceProxy;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.NCRServiceCriteria;
import com.norsarel.retail.system.ANCRRetailException;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.Iterator;

/** This class implements a proxy for the state of health interface.  The interface allows a JavaPOS device
 *  to report the health of the device to interested applications.
 */
public class NCRStateOfHealthProxy extends ANCRBaseServiceProxy
{

	private INCRStateOfHealthHandler user;
	private int 					 nCurrentHealthState;
	
	
	private Object lock;
	
	
	
	
	
	
	protected NCRStateOfHealthProxy(INCRStateOfHealthHandler userObj)
	{
		super();
		
		user = userObj;
		
		// State 0 is reported until a caller sets another value.
		nCurrentHealthState = 0;
		
		lock = new Object();
	}
	
	
	public void setCurrentStateOfHealth( int nNewStateOfHealth )
	{
		synchronized( lock )
		{
			// Only real changes are broadcast; setting the same value again sends nothing.
			if( nCurrentHealthState != nNewStateOfHealth)
			{
				nCurrentHealthState = nNewStateOfHealth;
				// Called while holding lock; the report takes lock again and then llProviders, so
				// the lock order is lock before llProviders.
				reportStateOfHealthChange();
			}
		}
	}
	
	
	
	public void initialize() throws ANCRRetailException
	{
		NCRServiceCriteria criteria = new NCRServiceCriteria();
		
		criteria.setService( "StateOfHealth");
		criteria.setProviderType( 3 );
		
		super.attachProviders(criteria, true);
		
		// As in the InServiceDiags proxy: terminate does nothing for a proxy not initialized.
		bInitialized = true;
	}
	
	
	protected void connectionMade( ANCRSDBaseConnectionHandler aHandler )
	{
		if( aHandler != null )
		{
			synchronized ( lock )
			{
					// Unlike the InServiceDiags proxy, every connection is registered; no
					// single-handler check is made.
					super.connectionMade(aHandler);
					
					NCRByteBuffer msg = new NCRByteBuffer(256);
					
					// build registration string 
					msg.addShortInteger( (short)0x32);			// NCRMESSAGE_REGISTRATION_TO_STATEOFHEALTH
					msg.addInteger( 16777216 );
					msg.addInteger(user.getVersion());
					msg.addString(user.getName());
					// Same registration layout as the InServiceDiags proxy, minus the XML test
					// description file name.
					msg.addBoolean(true);
					msg.addString( "JavaPOS");
					msg.addString( user.getDeviceCategory());
					msg.addString( user.getProfileName());
					
					try
					{
						transmitMessage(aHandler, msg, false);
					}
					catch( NCRSDException n)
					{
						// A failed registration is handled as a lost connection with reason 1.
						connectionLost( 1, aHandler );
					}
			}
		}
	}


	protected void messageReceived( NCRByteBuffer buffer, ANCRSDBaseConnectionHandler aHandler )
	{
		if( buffer.getUsedSize()	< 2)
			return;
		
		NCRByteBuffer resp = null;
		int nOffset[] = {0};
		
		// Only code 0x00 is answered; every other code is ignored.
		switch( buffer.getShortInteger(nOffset))
		{
			case 0x00:	// NCRMESSAGE_REQUEST_STATEOFHEALTH
				int nRequestDataCorrelator = buffer.getInteger(nOffset);
				
				// send the response back to the requestor 
				// build the response message
				resp = new NCRByteBuffer( 10 );
				resp.addShortInteger( (short)0x33);		// NCRMESSAGE_RESPONSE_STATEOFHEALTH
				resp.addInteger(nRequestDataCorrelator);
				synchronized( lock )
				{
					resp.addInteger(nCurrentHealthState);
				}
				
				// now actually send the message to the destination
				try
				{
					aHandler.tramsmitMessage(resp, false);
				}
				catch( NCRSDException exception)
				{
					; // state of health fails silently
				}
				
				break;
		}
	}
	
	
	private void reportStateOfHealthChange()
	{
		// Six bytes hold the two-byte code and the four-byte state.
		NCRByteBuffer reportMsg = new NCRByteBuffer( 6 );
		
		// build notification message 
		reportMsg.addShortInteger( (short)0x34);
		synchronized( lock )
		{
			reportMsg.addInteger(nCurrentHealthState);
		}
		
		
		// send a message to everyone that registered for state of health changes 
		synchronized( llProviders )
		{
			Iterator it = llProviders.iterator();
			
			if( it != null )
			{
				ANCRSDBaseConnectionHandler handler;
				
				while( it.hasNext() )
				{
					handler = (ANCRSDBaseConnectionHandler)it.next();

					try
					{
						handler.tramsmitMessage(reportMsg, false);
					}
					catch (NCRSDException nsde)
					{
						; // report state of health failes silently
					}
				}	
			}
		}
	}
}
