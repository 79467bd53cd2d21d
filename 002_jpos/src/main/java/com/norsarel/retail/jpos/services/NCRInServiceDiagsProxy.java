package com.norsarel.retail.jpos.services;

import com.norsarel.retail.service.ANCRBaseServiceProxy;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.NCRServiceCriteria;
import com.norsarel.retail.system.ANCRRetailException;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**  This class handles processing of the InServiceDiags service for software JavaPOS devices.  This service 
  *  provides an ability to automatically execute test programs for the device upon request by a caller.
  *  The driver only needs to inform the service of test programs it supports, these tests will then by
  *  available as soon as the device is opened. Additionally devices that are inside devices use this
  *  service to allow the outside device an ability to request a test run of the inside device.
  */
public class NCRInServiceDiagsProxy extends ANCRBaseServiceProxy
{
	
	/**
	 * handler is the one connection that received the registration; it is read and written only
	 * while holding lock.
	 */
	private INCRInServiceDiagsHandler user;
	private ANCRSDBaseConnectionHandler handler;
	private Object lock;
	/**
	 * The requests are handled in order on this one thread: the SD delivers them on any of its
	 * pooled threads, and the exclusive access a session takes is a mutex that only the thread
	 * that claimed it can release.
	 */
	private ExecutorService requestThread = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, "InServiceDiags");
			// Like the SD's own threads, it keeps no application alive.
			thread.setDaemon(true);
			return thread;
		}
	});
	
	
	
	

	/** Creates an InServiceDiags proxy.  This interface allows a device object to interact with the InServiceDiags
	 *  service for JavaPOS devices. The caller to NCRInServiceDiagsProxy must also implement INCRInServiceDiagsHandler  
	 * in order to interact with this service.
	 *  @param userObj The user of the InServiceDiags service. Must implement the INCRInServiceDiagsHandler interface.
	 */
	public NCRInServiceDiagsProxy(INCRInServiceDiagsHandler userObj)
	{
		super();
		
		user = userObj;
		// lock guards handler and also keeps runTest calls from running at the same time.
		lock = new Object();
	}
	


	/** Initializes the proxy */
	public void initialize() throws ANCRRetailException
	{
		NCRServiceCriteria criteria = new NCRServiceCriteria();
		
		criteria.setService("InServiceDiags");
		criteria.setProviderType( 3 );
		
		super.attachProviders(criteria, true);
		
		// Set only after attachProviders returns; if it throws, the proxy stays uninitialized.
		bInitialized = true;
	}

	
	
	/** Terminates the proxy */
	public void terminate()
	{
		synchronized( lock )
		{
			// Cleared under lock before super.terminate(); user is nulled only afterwards, so
			// callbacks that run during super.terminate() still find a user.
			handler = null;
		}
		
		super.terminate();
		requestThread.shutdown();
		try
		{
			// Requests already queued still need user, so let them finish first.
			requestThread.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		}
		catch( InterruptedException e )
		{
			Thread.currentThread().interrupt();
		}
		
		user = null;
		
		bInitialized = false;
	}

	
	
	
	protected void connectionMade( ANCRSDBaseConnectionHandler aHandler )
	{
		if( aHandler != null )
		{
			synchronized ( lock )
			{
				// Only the first connection is registered; later connections are ignored while one
				// is held, and super.connectionMade is not called for them.
				if( handler == null )
				{
					super.connectionMade(aHandler);
					
					handler = aHandler;
					
					NCRByteBuffer msg = new NCRByteBuffer(256);
					
					// build registration string 
					msg.addShortInteger( (short)0x32);			// registration message
					msg.addInteger( 16777216 );
					msg.addInteger(user.getVersion());
					msg.addString(user.getName());
					msg.addString(user.getXMLTestDescriptionFileName());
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
						// A failed registration is treated as a lost connection with reason 1,
						// which clears handler so a later connection can register again.
						connectionLost( 1, aHandler );
					}
				}
			}
		}
	}


	protected void connectionLost( int nReason, ANCRSDBaseConnectionHandler aHandler )
	{
		synchronized ( lock )
		{
			if( handler == aHandler )
				handler = null;
		}
		
		super.connectionLost( nReason, aHandler);
	}



	protected void messageReceived( NCRByteBuffer buffer, final ANCRSDBaseConnectionHandler aHandler )
	{
		// Anything shorter than the two-byte message code is dropped.
		if( buffer.getUsedSize()	< 2)
			return;
		
		// A copy, since the SD reuses its buffer once this returns.
		final NCRByteBuffer request = new NCRByteBuffer(buffer);
		requestThread.execute(new Runnable()
		{
			public void run()
			{
				handleRequest(request, aHandler);
			}
		});
	}


	private void handleRequest( NCRByteBuffer buffer, ANCRSDBaseConnectionHandler aHandler )
	{
		// Single-element array so each getter advances the shared read offset in place.
		int nOffset[] = {0};
		
		switch( buffer.getShortInteger(nOffset))
		{
			case 0x00:	// NCRMESSAGE_REQUEST_EXCLUSIVEACCESS
				handleGetExclusiveAccess( buffer, nOffset, aHandler);
				break;
				
			case 0x01:	// NCRMESSAGE_CANCEL_EXCLUSIVEACCESS
				handleReleaseExclusiveAccess( buffer, nOffset, aHandler);
				break;	
				
			case 0x02:	// NCRMESSAGE_REQUEST_RUN_TEST
				handleRunTest( buffer, nOffset, aHandler);
				break;
				
			default:
				// ignore
				break;
		}
	}
	
	
	private void handleGetExclusiveAccess( NCRByteBuffer buffer, int[] nOffset, ANCRSDBaseConnectionHandler aHandler)
	{
		NCRByteBuffer resp = null;
		
		
		// get the request identifier sent by the client 
		int nRequestDataCorrelator = buffer.getInteger(nOffset);
		
		// send the response back to the requestor 
		boolean fHaveExclusiveAccess = user.getExclusiveAccess();		
		
		// build the response message
		resp = new NCRByteBuffer( 7 );
		// Response layout is code, then the echoed correlator, then the access flag, so the
		// requester can match it to its request.
		resp.addShortInteger( (short)0x33);		// NCRMESSAGE_RESPONSE_EXCLUSIVEACCESS 
		resp.addInteger(nRequestDataCorrelator);
		resp.addBoolean(fHaveExclusiveAccess);
		
		// now actually send the message to the destination
		try
		{
			aHandler.tramsmitMessage(resp, false);
		}
		catch( NCRSDException exception)
		{
			// No retry is made; the requester simply gets no reply.
			; //getExclsuiveAccess fails silently
		}
	}
	
	
	private void handleReleaseExclusiveAccess( NCRByteBuffer buffer, int[] nOffset, ANCRSDBaseConnectionHandler aHandler)
	{
		NCRByteBuffer resp = null;
		
		
		// get the request identifier sent by the client 		
		int nRequestDataCorrelator = buffer.getInteger(nOffset);
		
		// release exclusive access 
		user.releaseExclusiveAccess();
		
		
		// send the response back to the requestor 
		// build the response message
		resp = new NCRByteBuffer( 10 );
		resp.addShortInteger( (short)0x34);		// NCRMESSAGE_RESPONSE_CANCELEXCLUSIVEACCESS
		resp.addInteger(nRequestDataCorrelator);
		
		// now actually send the message to the destination
		try
		{
			aHandler.tramsmitMessage(resp, false);
		}
		catch( NCRSDException exception)
		{
			; // release exclsuive access fails silently.
		}
	}


	private void handleRunTest( NCRByteBuffer buffer, int[] nOffset, ANCRSDBaseConnectionHandler aHandler)
	{
		NCRByteBuffer resp = null;
		
		boolean fError 			= false;
		int nRequestDataCorrelator	= 0;
		int nTestNumber				= 0; 
		String szTestParams		= null;
		// Kept when the request omits the timeout.
		int nTestTimeout			= 10000;
		String szResults		= null;
		
		
		// get the request identifier sent by the client 
		nRequestDataCorrelator = buffer.getInteger(nOffset);
		
		try
		{
			nTestNumber = buffer.getInteger(nOffset);
		}
		catch( Exception e )
		{
			// Without a test number no test is run; an error result with an empty string is sent
			// instead.
			fError = true;
		}

		// if there is an error, then set the results to nothing and
		// skip the rest of the parsing ( since no parameter may sent )
		if( fError == false )
		{
			try
			{
				szTestParams = buffer.getString(nOffset );
			}
			catch( Exception e)
			{
				fError = true;
			}
		}
		
		
		// if there was no error parsing or the test parameters, then
		// get the test timeout value
		if( fError == false )
		{
			try
			{
				nTestTimeout = buffer.getInteger(nOffset);
			}
			catch( Exception e)
			{
				// ignore - timeout is only an optional parameter when it is not sent
			}
		}
		
		// send the response back to the requestor 
		// build the response message		
		resp = new NCRByteBuffer(10);
		resp.addShortInteger( (short)0x35);		// NCRMESSAGE_RESPONSE_RUN_TEST
		resp.addInteger(nRequestDataCorrelator);
		
		// Holding lock across runTest means only one test runs at a time, and connectionMade and
		// connectionLost wait until it finishes.
		synchronized( lock )
		{
			// 0 means the request parsed and the test ran; 1 means the request was malformed.
			resp.addInteger(fError == false ? 0 : 1 );		// add service result
			
			if( fError == false )
			{
				szResults = user.runTest(nTestNumber, szTestParams, nTestTimeout );
				resp.addString(szResults);
			}
			else
			{
				resp.addString("");
			}
		}
		
		// now actually send the message to the destination
		try
		{
			aHandler.tramsmitMessage(resp, false);
		}
		catch( NCRSDException exception)
		{
			; // run test fails silently.
		}
	}




}
