package com.norsarel.retail.diags;

import com.norsarel.retail.service.ANCRSDSimpleProxy;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.NCRSDProviderCriteria;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDStatusIntegerRequestTracker;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;
import com.norsarel.retail.util.NCRObjectPoolException;

/**
 * Process-wide, reference-counted proxy to the Logs/Tallies provider. Every successful getProxy
 * must be matched by one releaseRef, and the release that brings the count to zero terminates the
 * shared instance.
 */
class NCRLogsTalliesProxy extends ANCRSDSimpleProxy 
{
	//Local definitions.
	private static NCRLogsTalliesProxy s_proxy = null;
	private static int nRefs = 0;
	
	//Define strings for tracing purposes.
	protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
	private static final String gsClassName = "NCRLogsTalliesProxy";
	
	//Define flags for indicating what services are available.
	private boolean bLogsSupported = false;
	private boolean bTalliesSupported = false;
	
	//Define the Provider Criteria object used to locate the provider.
	private NCRSDProviderCriteria criteria;
	private int nSpecialSupportFlags;

	/**
	 * The first call creates and initializes the proxy and sets the count to 1. Later calls only
	 * add a reference. If initialize fails, s_proxy is reset to null and the count is left alone,
	 * so the next call tries again from scratch.
	 */
	public static synchronized NCRLogsTalliesProxy getProxy() throws NCRLogsTalliesException
	{
		String sMethod = "getProxy";
		gSysTrace.trace(7, gsClassName, sMethod);

		if (s_proxy == null) {
			gSysTrace.trace(512, gsClassName, sMethod, "Creating NCRLogsTalliesProxy");
			s_proxy = new NCRLogsTalliesProxy();
			try {
				s_proxy.initialize();
				nRefs = 1;
			} catch ( NCRLogsTalliesException e ) {
				s_proxy = null;
				gSysTrace.trace(16, gsClassName, sMethod, "Unable to initialize proxy.");				
				throw e;
			}
		} else {
			addRef();
		}
	
		gSysTrace.trace(8, gsClassName, sMethod, "RefCount=" + nRefs);
		return s_proxy;
		
	}

	protected int getSpecialSupportFlags()
	{
		return nSpecialSupportFlags;
	}

	/**
	 * Every request in this class is addressed to primaryProviderAddr.
	 */
	protected boolean connectsToSingleProvider()
	{
		return true;
	}

	protected NCRSDProviderCriteria getProviderCriteria()
	{
		return criteria;
	}

	private static synchronized void addRef()
	{
		nRefs++;
	}

	public static synchronized void releaseRef()
	{
		String sMethod = "releaseRef";
		gSysTrace.trace(7, gsClassName, sMethod);

		nRefs--;
		// Only the release that makes the count exactly zero tears the proxy down. If terminate
		// throws, the exception is dropped and s_proxy is kept, so a later getProxy reuses it
		// through addRef instead of re-creating it.
		if (nRefs == 0) {
			try {
				gSysTrace.trace(512, gsClassName, sMethod, "Destroying NCRLogsTalliesProxy");
				s_proxy.terminate();
				s_proxy = null;
			} catch ( NCRSDException e ) {
			}
		}
		
		gSysTrace.trace(8, gsClassName, sMethod, "RefCount=" + nRefs);
	}
	
	// Constructor

	private NCRLogsTalliesProxy() 
	{
		super();
		criteria = new NCRSDProviderCriteria("NCRLogsTallies",0,1,"","","");
		nSpecialSupportFlags = 0;
	}
	
	/**
	 * The initialize method is called to initialize the object to prepare 
	 * for use. This call must be issued by all users of the proxy. The proxy
	 * will only be initialized once, regardless of the number of times it is called.
	 */
	public synchronized void initialize() throws NCRLogsTalliesException
	{
		// Runs the handshake only once. Any failure, including a non-zero status, turns into
		// NCRLogsTalliesException(1) and leaves bInitialized false, so a later call repeats the
		// handshake.
		if ( !bInitialized ) {
			try {
				//Initialize the base proxy.
				super.initialize();
				
				//Determine which services the LTP offers.
				NCRSDStatusIntegerRequestTracker tracker = new NCRSDStatusIntegerRequestTracker( getNextRequestID() );
				NCRByteBuffer buffer = sd.getMessageBuffer(6);
				buffer.addShortInteger((short) -1);
				buffer.addInteger(1); //Always proxy/LTP protocol version 1.
				buffer.addInteger(0); //Protocol options.
				buffer.addInteger(1); //Client protocol version 1.
				buffer.addInteger(0); //Client flags.
				this.transmitMessage(myAddr, primaryProviderAddr, buffer, tracker);

				if ( tracker.getStatus() != 0 ) { 
					throw new NCRLogsTalliesException(1);
				}
				
				//Update the service support flags.
				int nCapabilities = tracker.getResponse();
				// Capability bit 1 enables logs and bit 2 enables tallies. A response of 3 enables
				// both, and 2 enables tallies only. Each operation later throws 4 (logs) or 5
				// (tallies) when its bit was not set.
				if ( ( nCapabilities & 1 ) > 0 ) { bLogsSupported = true; }
				if ( ( nCapabilities & 2 ) > 0 ) { bTalliesSupported = true; }
				
				//Flag the proxy as having been initialized.
				bInitialized = true;
			} catch ( Exception e ) {
				throw new NCRLogsTalliesException(1);
			}
		}
	}

	/**
	 * Synchronized so concurrent callers never get the same request ID. The current value is
	 * returned before it advances.
	 */
	public synchronized int getNextRequestID() 
	{
		return nReqID++;
	}

	public int openLog( String sSource, String sExtraID ) throws NCRLogsTalliesException
	{
		int nLogID = 0;
		gSysTrace.trace(7, gsClassName, "openLogRegistering Source: " + sSource );

		//Ship the 'open' request to the Logs/Tallies Proxy.
		if ( bLogsSupported ) {
			try {
				// Log opcodes: 1 open, 2 close, 3 event. Tally opcodes run from 256 (open) to 265
				// (threshold query).
				nLogID = sendTwoStringsGetInt( 1, sSource, sExtraID );
			} catch ( NCRLogsTalliesException ne ) {
				gSysTrace.trace(16, gsClassName, "openLog", "Unable to open log source in LTP." );
				throw ne;
			}
		} else {
			throw new NCRLogsTalliesException(4);
		}

		gSysTrace.trace(8, gsClassName, "openLog");
		return nLogID;
	}

	public void closeLog( int nLogID ) throws NCRLogsTalliesException
	{
		//Only attempt to do this if logs are supported.
		if ( bLogsSupported ) {
			//Build the integer/status tracker and a buffer.
			NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker( getNextRequestID() );

			try {
				// 2-byte opcode + 4-byte log ID = 6. If no message buffer can be obtained, the
				// request is not sent and the method returns normally.
				NCRByteBuffer buffer = sd.getMessageBuffer( 6 );
				buffer.addShortInteger( (short) 2 );
				buffer.addInteger( nLogID );
	
				//Ship it off to the arbitrator.
				try {
					this.sendMessageGetResponse( buffer, tracker );
				} catch ( NCRLogsTalliesException le ) {
					throw le;
				}
			} catch (NCRObjectPoolException oe) {
			}
			
		} else {
			throw new NCRLogsTalliesException(4);
		}
	}

	public void logEvent( int nLogID, int nEventStatus, NCRByteBuffer data, String[] strings ) throws NCRLogsTalliesException
	{
		//Only attempt to do this if logs are supported.
		if ( bLogsSupported ) {
			//Build the integer/status tracker and a buffer.
			NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker( getNextRequestID() );

			//Add space for all of the strings.
			int i, nBufferSize = 30;
			if ( strings != null ) {
				for ( i = 0; i < strings.length; i++ ) {
					// Each string is reserved two bytes per character plus 3, so {"ab", "cde"}
					// adds 7 + 9 = 16 to the base.
					nBufferSize += ( ( strings[i].length() * 2 ) + 3 );
				}
			}
		
			//Add space for the binary data.
			if ( data != null ) {
				nBufferSize += data.getUsedSize();
			}

			try {
				NCRByteBuffer buffer = sd.getMessageBuffer( nBufferSize );
				buffer.addShortInteger( (short) 3 );
				buffer.addInteger( nLogID ); //Add the Log ID.
				buffer.addInteger( nEventStatus ); //Add the event status.
				
				//Add the strings if there are any.
				if ( strings != null ) {
					buffer.addInteger( strings.length );
					for ( i = 0; i < strings.length; i++ ) {
						buffer.addString( strings[i] );
					}
				} else {
					buffer.addInteger(0);
				}
				
				//Add the binary data.
				buffer.addInteger(0); //Event flags (description).
				if ( data == null ) {
					buffer.addInteger(0); //Size of data.
				} else {
					int n = data.getUsedSize();
					buffer.addInteger( n ); //Size of data.
					// The data size field is always written, but data bytes follow only when it is
					// positive.
					if ( n > 0 ) {
						buffer.addData( data );
					}
				}
				
				// Field order after the binary data: event order, severity, then category, both
				// derived from the event status.
				buffer.addInteger(65535); //Event order.
				buffer.addInteger(convertSeverity(nEventStatus)); //Severity
				buffer.addInteger(convertCategory(nEventStatus)); //Category
				//Ship it off to the arbitrator.
				this.sendMessageGetResponse( buffer, tracker );
				
			} catch (NCRObjectPoolException oe) {
			}
		} else {
			throw new NCRLogsTalliesException(4);
		}
	}
	
	/**
	 * This method converts the severty bits from the event code into
	 * a value that the Logs and Tallies proxy can understand.
	 * 
	 * @param nEventCode The combined event code to convert.
	 * @return The severity value used by the Logs and Tallies proxy.
	 */
	public int convertSeverity(int nEventCode)
	{
		//Initialize the return value to the default severity.
		int nSeverity = 4;
		
		//Remove all of the bits except the severity bits.
		int nBits = ( ( nEventCode >>> 30 ) & 0x00000003 );
		
		//Look up the severity by comparing the remaining bits to the event severity.
		switch ( nBits ) {
			case 1 :
				nSeverity = 4;
				break;
			case 2 :
				nSeverity = 2;
				break;
			case 3 :
				nSeverity = 1;
				break;
			default :
				break;
		}
		
		return nSeverity;
	}
	
	/**
	 * This method converts the category bits from the event code into
	 * a value that the Logs and Tallies proxy can understand.
	 * 
	 * @param nEventCode The combined event code to convert.
	 * @return The category value used by the Logs and Tallies proxy.
	 */
	public int convertCategory(int nEventCode)
	{
		//Keep the 12 bits above the low 16 bits.
		return ( ( nEventCode >> 16 ) & 0x0000FFF );
	}

	public int openTally( String sSource, String sExtraID ) throws NCRLogsTalliesException
	{
		int nTallyID = 0;
		
		//Only attempt to do this if tallies are supported.
		if ( bTalliesSupported ) {
			//Open the tally.
			try {
				nTallyID = sendTwoStringsGetInt( 256, sSource, sExtraID );
			} catch ( NCRLogsTalliesException le ) {
				throw le; 				
			}
		} else {
			throw new NCRLogsTalliesException(5);
		}
		
		return nTallyID;
	}

	public void closeTally( int nTallyID ) throws NCRLogsTalliesException
	{
		//Only attempt to do this if tallies are supported.
		if ( bTalliesSupported ) {
			//Build the integer/status tracker and a buffer.
			NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker( getNextRequestID() );
	
			try {
				NCRByteBuffer buffer = sd.getMessageBuffer( 6 );
				buffer.addShortInteger( (short) 257 );
				buffer.addInteger( nTallyID );
	
				//Ship it off and get a response.
				try {
					this.sendMessageGetResponse( buffer, tracker );
				} catch ( NCRLogsTalliesException te ) {
					throw te;
				}
			} catch (NCRObjectPoolException oe) {
			}
			
		} else {
			throw new NCRLogsTalliesException(5);
		}
	}

	public int registerTally( int nTallyID, String sTallyName, boolean bSumTotal ) throws NCRLogsTalliesException
	{
		//Only attempt to do this if tallies are supported.
		if ( bTalliesSupported ) {
			//Build the status and integer tracker.
			NCRSDStatusIntegerRequestTracker tracker = new NCRSDStatusIntegerRequestTracker( getNextRequestID() );
	
			//Add space for the tally name.
			int nBufferSize = 6 + ( ( sTallyName.length() * 2 ) + 3 ) + 1;
			try {
				NCRByteBuffer buffer = sd.getMessageBuffer( nBufferSize );
				buffer.addShortInteger( (short) 258 );
				buffer.addInteger( nTallyID ); //Add the Tally ID.
				buffer.addString( sTallyName ); //Add the tally name.
				buffer.addBoolean( bSumTotal ); //Add the boolean flag.
	
				//Ship it off.
				synchronized( this ) {
					try {
						this.transmitMessage( myAddr, primaryProviderAddr, buffer, tracker );
						if ( tracker.getStatus() != 0 ) { throw new NCRLogsTalliesException(1); }
					} catch ( NCRSDException ne ) {
						//Do nothing
					}
				}
			} catch (NCRObjectPoolException oe) {
			}
			
			//Return the response.
			return tracker.getResponse();
		} else {
			throw new NCRLogsTalliesException(5);
		}
	}

	public void incrementTally( int nTallyID, int nTallyIndex, int nValue ) throws NCRLogsTalliesException
	{
		if ( bTalliesSupported ) {
			sendThreeIntegers( 259, nTallyID, nTallyIndex, nValue );
		} else {
			throw new NCRLogsTalliesException(5);
		}
	}

	public void flushTallies( int nTallyID ) throws NCRLogsTalliesException
	{
		//Only attempt to do this if tallies are supported.
		if ( bTalliesSupported ) {
			//Build the integer/status tracker and a buffer.
			NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker( getNextRequestID() );

			try {
				NCRByteBuffer buffer = sd.getMessageBuffer( 6 );
				buffer.addShortInteger( (short) 260 );
				buffer.addInteger( nTallyID );
				
				//Ship it off to the arbitrator.
				this.sendMessageGetResponse( buffer, tracker );
			} catch (NCRObjectPoolException oe) {
			}
			
		} else {
			throw new NCRLogsTalliesException(5);
		}
	}

	public void deleteTally( int nTallyID, int nTallyIndex ) throws NCRLogsTalliesException
	{
		//Only attempt to do this if tallies are supported.
		if ( bTalliesSupported ) {
			//Build the integer/status tracker and a buffer.
			NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker( getNextRequestID() );

			try {
				// 2-byte opcode + two 4-byte integers = 10.
				NCRByteBuffer buffer = sd.getMessageBuffer( 10 );
				buffer.addShortInteger( (short) 261 );
				buffer.addInteger( nTallyID );
				buffer.addInteger( nTallyIndex );
	
				//Ship it off to the arbitrator.
				this.sendMessageGetResponse( buffer, tracker );
			} catch (NCRObjectPoolException oe) {
			}
		} else {
			throw new NCRLogsTalliesException(5);
		}
	}

	public void setTally( int nTallyID, int nTallyIndex, int nValue ) throws NCRLogsTalliesException
	{
		if ( bTalliesSupported ) {
			sendThreeIntegers( 262, nTallyID, nTallyIndex, nValue );		
		} else {
			throw new NCRLogsTalliesException(5);
		}
	}

	public int getTally( int nTallyID, int nTallyIndex ) throws NCRLogsTalliesException
	{
		//Only attempt to do this if tallies are supported.
		if ( bTalliesSupported ) {
			//Build the integer/status tracker and a buffer.
			NCRSDStatusIntegerRequestTracker tracker = new NCRSDStatusIntegerRequestTracker( getNextRequestID() );
	
			try {
				NCRByteBuffer buffer = sd.getMessageBuffer( 10 );
				buffer.addShortInteger( (short) 263 );
				buffer.addInteger( nTallyID );
				buffer.addInteger( nTallyIndex );
	
				//Ship it off to the arbitrator.
				synchronized( this ) {
					try {
						this.transmitMessage( myAddr, primaryProviderAddr, buffer, tracker );
						if ( tracker.getStatus() != 0 ) { throw new NCRLogsTalliesException(1); }
					} catch ( NCRSDException ne ) {
						//Do nothing
					}
				}
			} catch (NCRObjectPoolException oe) {
			}
			
			//Return the result from the tracker.
			return tracker.getResponse();
	
		} else {
			throw new NCRLogsTalliesException(5);
		}
	}

	public void setTallyThreshold( int nTallyID, int nTallyIndex, int nThreshold, boolean bResetOnThreshold ) throws NCRLogsTalliesException
	{
		//Only attempt to do this if tallies are supported.
		if ( bTalliesSupported ) {
			//Build the integer/status tracker and a buffer.
			NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker( getNextRequestID() );
	
			try {
				// 2-byte opcode + three 4-byte integers + 1 boolean = 15.
				NCRByteBuffer buffer = sd.getMessageBuffer( 15 );
				buffer.addShortInteger( (short) 264 );
				buffer.addInteger( nTallyID );
				buffer.addInteger( nTallyIndex );
				buffer.addInteger( nThreshold );
				buffer.addBoolean( bResetOnThreshold );
	
				//Ship it off to the arbitrator.
				this.sendMessageGetResponse( buffer, tracker );
			} catch (NCRObjectPoolException oe) {
			}
		} else {
			throw new NCRLogsTalliesException(5);
		}
	}

	public int getTallyThreshold( int nTallyID, int nTallyIndex ) throws NCRLogsTalliesException
	{
		//Only attempt to do this if tallies are supported.
		if ( bTalliesSupported ) {
			//Build the threshold tracker and a buffer.
			NCRLogEventThresholdTracker tracker = new NCRLogEventThresholdTracker( getNextRequestID() );
	
			try {
				NCRByteBuffer buffer = sd.getMessageBuffer( 10 );
				buffer.addShortInteger( (short) 265 );
				buffer.addInteger( nTallyID );
				buffer.addInteger( nTallyIndex );
	
				//Ship it off to the arbitrator.
				synchronized( this ) {
					try {
						this.transmitMessage( myAddr, primaryProviderAddr, buffer, tracker );
						if ( tracker.getStatus() != 0 ) { throw new NCRLogsTalliesException(1); }
					} catch ( NCRSDException ne ) {
						//Do nothing
					}
				}
			} catch (NCRObjectPoolException oe) {
			}
			
			//Return the result from the tracker.
			return tracker.getThreshold();
	
		} else {
			throw new NCRLogsTalliesException(5);
		}
	}

	public boolean getTallyThresholdResetBoolean( int nTallyID, int nTallyIndex ) throws NCRLogsTalliesException
	{
		//Only attempt to do this if tallies are supported.
		if ( bTalliesSupported ) {
			//Build the threshold tracker and a buffer.
			NCRLogEventThresholdTracker tracker = new NCRLogEventThresholdTracker( getNextRequestID() );
	
			try {
				NCRByteBuffer buffer = sd.getMessageBuffer( 10 );
				// Sends the same opcode 265 request as getTallyThreshold. Each call reads a
				// different field of the reply, so getting both values takes two round trips.
				buffer.addShortInteger( (short) 265 );
				buffer.addInteger( nTallyID );
				buffer.addInteger( nTallyIndex );
	
				//Ship it off to the arbitrator.
				synchronized( this ) {
					try {
						this.transmitMessage( myAddr, primaryProviderAddr, buffer, tracker );
						if ( tracker.getStatus( ) != 0 ) { throw new NCRLogsTalliesException(1); }
					} catch ( NCRSDException ne ){
						//Do nothing
					}
				}
			} catch (NCRObjectPoolException oe) {
			}
			
			//Return the result from the tracker.
			return tracker.getResetOnThreshold();
	
		} else {
			throw new NCRLogsTalliesException(5);
		}
	}
	
	//Incoming messages are ignored.
	public void messageReceived( NCRSDAddress sourceAddr, NCRSDAddress destAddr, 
                                NCRByteBuffer message, int messageLength, int messageID ) 
	{
	
	
	}
	
	/**
	 * With an integer tracker the response itself is the status, and any non-zero value throws
	 * NCRLogsTalliesException(1). A transport NCRSDException is dropped, so the caller returns
	 * normally.
	 */
	public synchronized void sendMessageGetResponse( NCRByteBuffer buffer, NCRSDIntegerRequestTracker tracker ) throws NCRLogsTalliesException
	{
		//Send the message and check the results.
		try {
			this.transmitMessage( myAddr, primaryProviderAddr, buffer, tracker);
			if ( tracker.getResponse() != 0 ) { throw new NCRLogsTalliesException(1); }
		} catch ( NCRSDException ne ) { }
	}

	/**
	 * Null strings are sent as empty strings. Size is a 5-byte base plus, per string, two bytes
	 * per character plus 3. For "ptr" and "0" that is 5 + 9 + 5 = 19.
	 */
	public int sendTwoStringsGetInt( int nOpCode, String sSource, String sExtraID ) throws NCRLogsTalliesException
	{
		//Define space for the strings and initialize them if they are null.
		if ( sSource == null ) { sSource = ""; }
		if ( sExtraID == null ) { sExtraID = ""; }
		
		//Add up how much space we need to safley create this buffer.  Each character requires
		//two bytes, plus a NULL, plus a 2 byte length.
		int nMessageLength = 5 + ( ( sSource.length() * 2 ) + 3 ) + ( ( sExtraID.length() * 2 ) + 3 );
		
		//Build the status / integer tracker and buffer.
		NCRSDStatusIntegerRequestTracker tracker = new NCRSDStatusIntegerRequestTracker( getNextRequestID() );
		try {
			NCRByteBuffer buffer = sd.getMessageBuffer( nMessageLength ); 
			buffer.addShortInteger( (short) nOpCode );
			buffer.addString( sSource );
			buffer.addString( sExtraID );
	
			//Ship it off and get a response.
			synchronized( this ) {
				this.transmitMessage( myAddr, primaryProviderAddr, buffer, tracker );
				if ( tracker.getStatus() != 0 ) { throw new NCRLogsTalliesException(1); }
			}
		} catch ( NCRLogsTalliesException le ) {
			throw le;
		} catch ( Exception e ) {
			//Do nothing.  The tracker holds the result.
		}
		
		return tracker.getResponse();
	}
	
	public void sendThreeIntegers( int nOpCode, int nTally1, int nTally2, int nTally3 ) throws NCRLogsTalliesException
	{
		//Build the integer tracker and the buffer.
		NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker( getNextRequestID() );
		try {
			// 2-byte opcode + three 4-byte integers = 14.
			NCRByteBuffer buffer = sd.getMessageBuffer( 14 );
			buffer.addShortInteger( (short) nOpCode );
			buffer.addInteger( nTally1 );
			buffer.addInteger( nTally2 );
			buffer.addInteger( nTally3 );

			//Ship it off to the Arbitrator and check the results.
			sendMessageGetResponse( buffer, tracker );
		} catch (NCRObjectPoolException oe) {
		}
	}

}
