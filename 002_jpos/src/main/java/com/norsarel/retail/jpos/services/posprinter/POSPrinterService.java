/*
 * Implements a JavaPOS POSPrinter device service. Each API call becomes a binary request message
 * for a printer model layer, reached through modelProxy and modelHandler. The layer's replies and
 * unsolicited notifications come back as JavaPOS exceptions, property values and events. Property
 * reads and writes, support queries and configuration are single request/reply exchanges. Print,
 * cut, slip and similar output calls are two-phase: a first reply says whether the model accepted
 * the request, and a later completion or error message, matched to a tracker by request ID, either
 * releases a waiting synchronous caller or queues an output-complete or error event carrying the
 * output ID. processDeviceSpecificMessage dispatches incoming messages to the handlers at the end
 * of the class, while handleErrorEvent, fireErrorEvent and the send paths coordinate error
 * recovery through noErrorResponsePendingEvent, clearEvent and a daemon timer that sends the
 * clear-error message.
 */
package com.norsarel.retail.jpos.services.posprinter;

import com.norsarel.retail.diags.NCRDataCapClient;
import com.norsarel.retail.diags.NCRDataCapMaster;
import com.norsarel.retail.jpos.services.ANCRExclusiveService;
import com.norsarel.retail.jpos.services.JavaPOSDirectIOEvent;
import com.norsarel.retail.jpos.services.JavaPOSErrorEvent;
import com.norsarel.retail.jpos.services.JavaPOSOutputCompleteEvent;
import com.norsarel.retail.jpos.services.JavaPOSStatusUpdateEvent;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDStatusBooleanRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDStatusIntegerRequestTracker;
import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.synch.NCRWaitMany;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import jpos.JposException;
import jpos.services.POSPrinterService113;

/**
 * JavaPOS device service for the POSPrinter device class.
 */
public class POSPrinterService extends ANCRExclusiveService implements POSPrinterService113
{
	//Constants
	private static final int CE_STATION = 0x00010000;
	/**
	 * Service-specific checkEntry flags. They start at bit 16, so they can be ORed onto the small
	 * base-class flag values this class uses (1, 3, 6, 7 and 9) and passed together to
	 * super.checkEntry, while the two-argument checkEntry tests each of these bits itself.
	 * CE_STATION maps and validates the station, the CE_STN_* bits then test that station's
	 * graphics, bar codes, rotation or sideways state, and CE_BUSY rejects calls while synchronous
	 * output is still pending.
	 */
	private static final int CE_STN_GRAPHICS = 0x00020000;
	private static final int CE_STN_BARCODES = 0x00040000;
	private static final int CE_STN_ROTATED = 0x00080000;
	private static final int CE_STN_SIDEWAYS = 0x00100000;
	private static final int CE_BUSY = 0x00200000;
	private static final String DEVICE_CATEGORY = "POSPrinter";
	/**
	 * Milliseconds after handleErrorEvent schedules a clear for a synchronous error during which
	 * the CE_BUSY test in checkEntry does not report busy. For example, a call 150 ms after the
	 * error passes the test, while a call 250 ms after it, with trackers still listed, can fail
	 * with 113.
	 */
	private static final long ERROR_COMPLETE_TOLERANCE = 200;
    /**
     * Longest prefix of the print data written to the data-capture trace by
     * truncateDataCaptureString; the data sent to the printer is not shortened.
     */
    private static final int MAX_PRINT_DATA_TO_CAPTURE = 256;
    
	//Configuration Constants
	protected static final String CONFIG_SLIP_IN_SETTLE_TIME = "SlipInSettleTime";
	/**
	 * Configuration keys read in initializeService for the extra wait doSlipAction allows after
	 * beginInsertion and beginRemoval. Each falls back to DEFAULT_SLIP_SETTLE_TIME when it is
	 * missing, is not a String or does not parse as an integer.
	 */
	protected static final String CONFIG_SLIP_OUT_SETTLE_TIME = "SlipOutSettleTime";
	protected static final int DEFAULT_SLIP_SETTLE_TIME = 500;
	/**
	 * Fixed milliseconds doSlipAction adds on top of the larger of the caller's timeout and the
	 * settle time: 500 for a begin insertion, 2000 for a begin removal.
	 */
	protected static final int SLIP_INSERTION_FIXED_TIME = 500;
	protected static final int SLIP_REMOVAL_FIXED_TIME = 2000;
	
	/**
	 * Largest chunk of text or image bytes carried in one message. Longer data is first sent as
	 * chunk messages of exactly this size (126 for text, 130 for image bytes), and whatever
	 * remains, up to this size, goes with the final print or load message.
	 */
	protected static final int MAX_PRINT_DATA_LIMIT               = 25000;
	protected static final int DEFAULT_WATERMARK_IMAGE_ALIGNMENT  = 1;
	
	//Fields
	protected String gsClassName = "POSPrinterService";
	
	//Resources
	protected ResourceBundle ptrResources;
	
	//Members
	protected boolean bRecNearEnd;
	/**
	 * Paper state flags returned by the Empty and NearEnd getters. handleStatusChanged sets them
	 * from printer notifications, and resetProperties clears them in modes 1 and 3; the printer is
	 * not queried when they are read.
	 */
	protected boolean bRecEmpty;
	protected boolean bJrnNearEnd;
	protected boolean bJrnEmpty;
	protected boolean bSlpNearEnd;
	protected boolean bSlpEmpty;
	protected boolean bCoverOpen;
	/**
	 * Mirrors the AsyncMode property. It decides whether output calls take an output ID and return
	 * after the first phase, and checkEntry applies its busy test only while it is false.
	 */
	protected boolean bAsyncMode;
	/**
	 * JavaPOS ErrorLevel. It is 1 (no error) except while fireErrorEvent delivers an error event,
	 * and getErrorStation throws whenever it is 1.
	 */
	protected int nErrorLevel;
	protected int nErrorStation;
	protected String sErrorString;
	protected int nRotateSpecial;
	/**
	 * One-shot request for the idle status event (1001). setFlagWhenIdle and handleRequestComplete
	 * fire it once nothing is tracked, clearOutput and a clear response in fireErrorEvent fire it
	 * outright, and each of them clears the flag after queuing the event.
	 */
	protected boolean bFlagWhenIdle;
	protected boolean bMapCharacterSet;
	protected boolean bCapRecPageMode;
	protected boolean bCapConcurrentPageMode;
	protected boolean bCapSlpPageMode;
	protected int nCharacterSet;
	/**
	 * Last output ID handed out. Async output calls pre-increment it into their completion
	 * tracker, and doQueuedMessageTransmission decrements it again when the first phase is
	 * rejected, so a refused request does not use up an ID.
	 */
	protected int nOutputID;
	/**
	 * Set briefly by clearOutput so that synchronous callers blocked in waitForAsyncRequest return
	 * without an exception.
	 */
	protected NCREvent clearEvent;
	protected PrinterInfo ptrInfo;
	/**
	 * Daemon timer on which fireErrorEvent and handleErrorEvent send their clear-error messages,
	 * away from the thread that handled the error.
	 */
	protected Timer messageTimer;
	/**
	 * Phase-one tracker of the request doQueuedMessageTransmission is sending, or null. On a
	 * clear, fireErrorEvent sets this tracker's response event so a sender still blocked in
	 * transmitMessage is released.
	 */
	protected NCRSDRequestTracker inProgressPhase1Tracker;
	/**
	 * Value written to property 110 when AsyncMode is turned on. It comes from the AsyncBlockSize
	 * configuration value and defaults to 10 in initializeService.
	 */
	protected int nAsyncBlockSize;
	/**
	 * Last sensor states reported by handleKioskStatusChanged and returned by directIO 109.
	 * resetProperties(3) sets them to the codes handleKioskStatusChanged uses for door closed,
	 * presenter paper out, no paper in the chute and normal orientation.
	 */
	protected int nKioskCabinetDoorState;
	protected int nPresenterPaperState;
	protected int nChutePaperState;
	protected int nPresenterOrientation;
    protected NCRDataCapClient dcClient;
    /**
     * Time in milliseconds at which handleErrorEvent last scheduled a clear for a synchronous
     * error; checkEntry measures ERROR_COMPLETE_TOLERANCE from it.
     */
    protected long nLastSyncErrorEventCompleteTime;
    protected int nSlipInSettleTime;
    protected int nSlipOutSettleTime;
    /**
     * Gate that sendMessageToModel, doQueuedMessageTransmission, doSlipAction and a disabling
     * setDeviceEnabled wait on before going ahead. handleErrorEvent resets it while its
     * clear-error message is pending, and the timer task sets it again once that message has been
     * sent.
     */
    protected NCREvent noErrorResponsePendingEvent;
    /**
     * True only while setDeviceEnabled runs with an enable request. The status, kiosk and
     * paper-type handlers pass it to enqueueEvent along with their events.
     */
    protected boolean bEnableInProgress;
    /**
     * Request ID of the phase-one tracker of the latest directIO 114 call. handleResponse compares
     * incoming IDs against it to read the received byte count and raw reply string, which only
     * that reply carries, into the two fields below.
     */
    protected int nOutINReqID;
    protected int nOutINnBytesReceived;
    protected String sRawOutIn;
    protected PrinterCCLInfo ptrCCLInfo;
    /**
     * Model number from the Model.Model configuration value. isGrayscaleSupported compares it, and
     * handleCCLPropertiesResponse passes it to ptrCCLInfo.parseData.
     */
    protected String sModelNumber;
    /**
     * Set from the GSBitmapPrinting configuration value; grayscale paths, watermark loading and
     * isGrayscaleSupported all require it.
     */
    protected boolean bgrayScalePrintingEnabled;
    protected boolean bwaterMarkPrintingEnabled;
    /**
     * Watermark image path and alignment from configuration. When grayscale is supported and
     * watermark printing is enabled, setDeviceEnabled loads them with directIO 150 after an enable
     * and resets them with directIO 151 before a disable.
     */
    protected String  swaterMarkImageNamewithPath;
    protected int nwaterMarkImageAlignment;
	
	//Maps POSPrinter controlled device status response to javaPOS error
	private static final RCMap rcMap = new RCMap(new RCMapEntry[]
	{
		new RCMapEntry(200, 111, -1, 2, "CommunicationFailure"),
		new RCMapEntry(217, 113, -1, 2, "Busy"),
		new RCMapEntry(215, 106, -1, 2, "Illegal"),
		new RCMapEntry(201, 104, -1, 2, "BadConfiguration"),
		new RCMapEntry(202, 111, -1, 2, "ThreadCreationFailure"),
		new RCMapEntry(204, 111, -1, 2, "DeviceInErrorState"),
		new RCMapEntry(218, 114, 206, 2, "BufferOverflow"),
		new RCMapEntry(205, 111, -1, 3, "PrinterFault"),
		new RCMapEntry(219, 111, -1, 2, "LowMemory"),
		new RCMapEntry(203, 107, -1, 2, "NoHardware"),
		new RCMapEntry(209, 114, 201, 2, "CoverOpen"),
		new RCMapEntry(211, 114, 203, 2, "ReceiptEmpty"),
		new RCMapEntry(206, 114, 204, 2, "SlipEmpty"),
		new RCMapEntry(208, 106, -1, 2, "InvalidSlipAction"),
		new RCMapEntry(207, 114, 205, 2, "SlipStillInserted"),
		new RCMapEntry(214, 114, 206, 2, "ImageTooWide"),
		new RCMapEntry(216, 114, 207, 2, "InvalidImageFormat"),
		new RCMapEntry(210, 111, -1, 2, "ClearInProgress"),
		new RCMapEntry(212, 111, -1, 2, "InvalidResponse"),
		new RCMapEntry(213, 111, -1, 2, "FailedStationSelect"),
		new RCMapEntry(227, 106, -1, 2, "BadBarCodeData"),
		new RCMapEntry(220, 113, 10154, 2, "PaperInPresenter"),
		new RCMapEntry(221, 111, 10156, 3, "PresenterError"),
		new RCMapEntry(222, 111, 10157, 2, "PresenterPaperJam"),
		new RCMapEntry(223, 111, 10155, 2, "CabinetDoorOpen"),
		new RCMapEntry(224, 111, 10158, 2, "BlackMarkFailure"),
		new RCMapEntry(225, 111, 10159, 3, "PrintHeadFailure"),
		new RCMapEntry(226, 111, -1, 2, "ReceiptDropped"),
		new RCMapEntry(228, 106, 10170, 2, "Invalid2STMode"),
		new RCMapEntry(229, 106, 10180, 2, "Invalid Error Correction Level"),
		new RCMapEntry(230, 106, 10181, 2, "Invalid Barcode Data"),
		new RCMapEntry(231, 106, 10182, 2, "Too Many Characters")
	});   
	
	/**
	 * Timer task that sends one prebuilt message on the timer thread. Callers fill the buffer
	 * returned by getMessage before scheduling the task, since run transmits whatever the buffer
	 * holds at that point.
	 */
	private class MessageTransmissionTimerTask extends TimerTask
	{
		private NCRByteBuffer message;
		private NCRSDRequestTracker reqTracker;
		private ANCRSDBaseConnectionHandler handler;
		private NCREvent transmitEvent;
		
		/**
		 * nMessageSize is only the initial buffer size. transmitEvent may be null when no thread
		 * waits for the send to finish, as in fireErrorEvent.
		 */
		public MessageTransmissionTimerTask(int nMessageSize, NCRSDRequestTracker reqTracker, ANCRSDBaseConnectionHandler handler, NCREvent transmitEvent)
		{
			message = new NCRByteBuffer(nMessageSize);
			this.reqTracker = reqTracker;
			this.handler = handler;
			this.transmitEvent = transmitEvent;
		}
		
		public NCRByteBuffer getMessage()
		{
			return message;
		}
		
		public void run()
		{
			try
			{
				// A transmit failure, including a tracker timeout, is swallowed, since no caller
				// on the timer thread could receive the exception.
				modelProxy.transmitMessage(handler, message, reqTracker, false);
			}
			catch (NCRSDException ex)
			{
				//Possible tracker timeout
			}
			
			// Set after the send whether or not it succeeded, so threads waiting on
			// noErrorResponsePendingEvent after handleErrorEvent are released even when the clear
			// message failed.
			if (transmitEvent != null)
			{
				transmitEvent.setEvent();
			}
		}
	}
	
	/**
	 * Builds only the in-memory state; configuration is read later in initializeService.
	 * resetProperties(3) runs last because it flushes caches through ptrInfo, which must exist by
	 * then.
	 */
	public POSPrinterService()
	{
		super();
		
		//Set the base service properties
		sDeviceServiceDescription = strResources.getString("POSPrinterDesc");
		// JavaPOS service version 1.13.0, encoded as major * 1000000 + minor * 1000 + build.
		nDeviceServiceVersion = 1013000;
		
		//Load resources
		ptrResources = ResourceBundle.getBundle("com.norsarel.retail.jpos.res.POSPrinterServiceResources", Locale.getDefault());
		
		
		//Initialize members
		sErrorString = new String();
		clearEvent = new NCREvent();
		// resetProperties(3) below sets the level to 1 as well.
		nErrorLevel = 1;
	    // ptrInfo and ptrCCLInfo get this service as a back reference. ptrInfo is filled later by
	    // handleStaticPropertiesResponse and ptrCCLInfo by handleCCLPropertiesResponse, so the
	    // capability getters depend on those replies having arrived.
	    ptrInfo = new PrinterInfo();
	    ptrInfo.setPrinterService(this);
	    
	    // Daemon timer, so a pending clear-error task does not keep the JVM running.
	    messageTimer = new Timer(true);
	    
	    //Initialize CCL Info
	    ptrCCLInfo = new PrinterCCLInfo();
	    ptrCCLInfo.setPrinterService(this);
	    
	    //Initialize Model Number
	    sModelNumber = "";
	    
	    //This event is used to indicate to the framework that it is safe to send the next request
	    //when a request completes with an error response
	    noErrorResponsePendingEvent = new NCREvent(true);
	    
		// 1 is the unrotated value, one of the four that setRotateSpecial accepts.
		nRotateSpecial = 1;
		
		// Initialize output incoming request ID
		nOutINReqID = 0;
		nOutINnBytesReceived = 0;
		sRawOutIn = "";
		
		// Initialize related Gray Scale Printing
		bgrayScalePrintingEnabled = false;
		
	    // Initialize related Water Mark Printing
		bwaterMarkPrintingEnabled    = false;
		swaterMarkImageNamewithPath  = "";
		nwaterMarkImageAlignment     = DEFAULT_WATERMARK_IMAGE_ALIGNMENT; 
		sErrorString = new String();
		
	    //Perform the default reset of all properties
		resetProperties(3);
	}

	//Methods
	public int getState() throws JposException
	{
		// For example, two async printNormal calls leave the base state at 2 with two completion
		// trackers listed; this getter then returns 3 until handleRequestComplete removes the last
		// of them.
		int nState = this.nState;
		
		//Report busy while idle with requests still outstanding
		if (nState == 2 && !modelProxy.isTrackingListEmpty())
		{
			nState = 3;
		}
		
		return nState;
	}
	
	/**
	 * Runs under lock so the steps are serialised against other code that synchronises on it. The
	 * order is: record an enable in progress, wait out a pending clear-error when disabling, reset
	 * the watermark while still enabled, switch state through super, then on enable reload the
	 * watermark and re-apply the character set.
	 */
	public void setDeviceEnabled(boolean bInEnable) throws JposException
	{
		synchronized (lock)
		{	
			bEnableInProgress = bInEnable;
			if (!bInEnable && bDeviceEnabled)
			{
				//If there is an in-progress request wait for it to clear
				//prior to routing this enable request
				noErrorResponsePendingEvent.waitEvent(-1L);
			}
			
	        // if requested device disable,Gray Scale is enabled and Water Mark printing is enabled reset  Water Printing
			if(isGrayscaleSupported()    &&
			   bwaterMarkPrintingEnabled &&
			   (bInEnable == false)      &&
	           (bDeviceEnabled == true)){		   
			    // The reset runs before super disables the device, while directIO can still reach
			    // the printer. The {2} array only satisfies the signature, since directIO 151 does
			    // not read nData.
			    int nData[] = {2};
	              directIO(151, nData,"");
	        }
			
		    // Call super to complete the enable processing
			try
			{
				super.setDeviceEnabled(bInEnable);
			}
			finally
			{
				// Cleared in finally, so an enable that throws does not leave later status events
				// marked as arriving during an enable.
				bEnableInProgress = false;
			}
			
			// if requested device enable,Gray Scale is enabled and Water Mark printing is enabled set  Water Printing
			if(isGrayscaleSupported()    &&
				bInEnable                &&
				bwaterMarkPrintingEnabled){
				 // directIO 150 reads nData[0] as the alignment and the object argument as the
				 // image path.
				 int nData[] = {nwaterMarkImageAlignment};
	             directIO(150,nData,swaterMarkImageNamewithPath);			
			}			    
			
			// getCharacterSet reads property 102 from the model, and setCharacterSet validates
			// that value again and calls setStringEncoding, so after each enable the string
			// encoding follows the printer's current set.
			if (bInEnable)
			{
				//Set the encoding according to the requested character set
				setCharacterSet(getCharacterSet());
			}
		}
	}

	/*
	 * POSPrinter Capabilities start
	 */
	
	public int getCapCharacterSet() throws JposException
	{
		// The capability getters use station byte 0 for the journal, 1 for the receipt and 2 for
		// the slip, the codes checkEntry maps PTR_S_JOURNAL, PTR_S_RECEIPT and PTR_S_SLIP to. When
		// isStationPresent rejects a station, a getter returns false or 0 without reading its
		// StationInfo.
		checkEntry(1);
		return ptrInfo.getDefaultCharSet();
	}

	public boolean getCapConcurrentJrnRec() throws JposException
	{
		checkEntry(1);
		return ptrInfo.getCapConcurrentJrnRec();
	}

	public boolean getCapConcurrentJrnSlp() throws JposException
	{
		checkEntry(1);
		return ptrInfo.getCapConcurrentJrnSlp();
	}

	public boolean getCapConcurrentRecSlp() throws JposException
	{
		checkEntry(1);
		return ptrInfo.getCapConcurrentRecSlp();
	}

	public boolean getCapCoverSensor() throws JposException
	{
		checkEntry(1);
		return ptrInfo.getCapCoverSensor();
	}

	public boolean getCapMapCharacterSet() throws JposException
	{
		checkEntry(1);
		return true;
	}

	public boolean getCapTransaction() throws JposException
	{
		checkEntry(1);
		return ptrInfo.getCapTransaction();
	}

	public boolean getCapJrn2Color() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 0) && ptrInfo.getStationInfo((byte) 0).getCapAlternateColor());
	}

	public boolean getCapJrnBold() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 0) && ptrInfo.getStationInfo((byte) 0).getCapBold());
	}

	public int getCapJrnCartridgeSensor() throws JposException
	{
		checkEntry(1);
		
		// Bit set built from the journal's sensors: 1 removed, 2 empty, 4 near empty, 8 cleaning.
		// For example, removed and cleaning sensors give 1 | 8 = 9, and an absent journal gives 0.
		// The receipt and slip versions below build the same bits.
		int nCapJrnCartridgeSensor = 0;
		if (ptrInfo.isStationPresent((byte) 0))
		{
			StationInfo stationInfo = ptrInfo.getStationInfo((byte) 0);
			if (stationInfo.getCapCartridgeCleaningSensor())
			{
				nCapJrnCartridgeSensor |= 8;
			}
			if (stationInfo.getCapCartridgeRemovedSensor())
			{
				nCapJrnCartridgeSensor |= 1;
			}
			if (stationInfo.getCapCatridgeEmptySensor())
			{
				nCapJrnCartridgeSensor |= 2;
			}
			if (stationInfo.getCapCartridgeNearEmptySensor())
			{
				nCapJrnCartridgeSensor |= 4;
			}
		}
		
		return nCapJrnCartridgeSensor;
	}

	public int getCapJrnColor() throws JposException
	{
		checkEntry(1);
		// 1 when the station exists, plus 2 when it has an alternate colour; a two-colour journal
		// reports 3 and an absent one 0. The receipt and slip versions follow the same rule.
		int nCapJrnColor = 0;
		if (ptrInfo.isStationPresent((byte) 0))
		{
			nCapJrnColor = 1;
			if (ptrInfo.getStationInfo((byte) 0).getCapAlternateColor())
			{
				nCapJrnColor |= 2;
			}
		}
		return nCapJrnColor;
	}

	public boolean getCapJrnDhigh() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 0) && ptrInfo.getStationInfo((byte) 0).getCapDoubleHigh());
	}

	public boolean getCapJrnDwide() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 0) && ptrInfo.getStationInfo((byte) 0).getCapDoubleWide());
	}

	public boolean getCapJrnDwideDhigh() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 0) && ptrInfo.getStationInfo((byte) 0).getCapDoubleWideHigh());
	}

	public boolean getCapJrnEmptySensor() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 0) && ptrInfo.getStationInfo((byte) 0).getCapPaperOutSensor());
	}

	public boolean getCapJrnItalic() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 0) && ptrInfo.getStationInfo((byte) 0).getCapItalic());
	}

	public boolean getCapJrnNearEndSensor() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 0) && ptrInfo.getStationInfo((byte) 0).getCapPaperLowSensor());
	}

	public boolean getCapJrnPresent() throws JposException
	{
		checkEntry(1);
		return ptrInfo.isStationPresent((byte) 0);
	}

	public boolean getCapJrnUnderline() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 0) && ptrInfo.getStationInfo((byte) 0).getCapUnderline());
	}

	public boolean getCapRec2Color() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapAlternateColor());
	}

	public boolean getCapRecBarCode() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapBarCodes());
	}

	public boolean getCapRecBitmap() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapImages());
	}

	public boolean getCapRecBold() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapBold());
	}

	public int getCapRecCartridgeSensor() throws JposException
	{
		checkEntry(1);
		int nCapRecCartridgeSensor = 0;
		if (ptrInfo.isStationPresent((byte) 1))
		{
			StationInfo stationInfo = ptrInfo.getStationInfo((byte) 1);
			if (stationInfo.getCapCartridgeCleaningSensor())
			{
				nCapRecCartridgeSensor |= 8;
			}
			if (stationInfo.getCapCartridgeRemovedSensor())
			{
				nCapRecCartridgeSensor |= 1;
			}
			if (stationInfo.getCapCatridgeEmptySensor())
			{
				nCapRecCartridgeSensor |= 2;
			}
			if (stationInfo.getCapCartridgeNearEmptySensor())
			{
				nCapRecCartridgeSensor |= 4;
			}
		}
		
		return nCapRecCartridgeSensor;
	}

	public int getCapRecColor() throws JposException
	{
		checkEntry(1);
		int nCapRecColor = 0;
		if (ptrInfo.isStationPresent((byte) 1))
		{
			nCapRecColor = 1;
			if (ptrInfo.getStationInfo((byte) 1).getCapAlternateColor())
			{
				nCapRecColor |= 2;
			}
		}
		return nCapRecColor;
	}

	public boolean getCapRecDhigh() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapDoubleHigh());
	}

	public boolean getCapRecDwide() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapDoubleWide());
	}

	public boolean getCapRecDwideDhigh() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapDoubleWideHigh());
	}

	public boolean getCapRecEmptySensor() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapPaperOutSensor());
	}

	public boolean getCapRecItalic() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapItalic());
	}

	public boolean getCapRecLeft90() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapLeft90());
	}

	public int getCapRecMarkFeed() throws JposException
	{
		checkEntry(1);
		int nCapRecMarkFeed = 0;
		if (ptrInfo.isStationPresent((byte) 1))
		{
			// Copies only bits 1, 2, 4 and 8 of the station's mark-feed value, so higher bits are
			// dropped; for example 0x1F becomes 0x0F.
			int feedTypes = ptrInfo.getStationInfo((byte) 1).getCapMarkFeed();
			if ((feedTypes & 2) != 0)
			{
				nCapRecMarkFeed |= 2;
			}
			if ((feedTypes & 1) != 0)
			{
				nCapRecMarkFeed |= 1;
			}
			if ((feedTypes & 4) != 0)
			{
				nCapRecMarkFeed |= 4;
			}
			if ((feedTypes & 8) != 0)
			{
				nCapRecMarkFeed |= 8;
			}
		}
		return nCapRecMarkFeed;
	}

	public boolean getCapRecNearEndSensor() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapPaperLowSensor());
	}

	public boolean getCapRecPapercut() throws JposException
	{
		checkEntry(1);
		return ptrInfo.getCapRecKnife();
	}

	public boolean getCapRecPresent() throws JposException
	{
		checkEntry(1);
		// Tests for non-null station info instead of calling isStationPresent as the other receipt
		// getters do; the slip version does the same.
		return ptrInfo.getStationInfo((byte) 1) != null;
	}

	public boolean getCapRecRight90() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapRight90());
	}

	public boolean getCapRecRotate180() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapRotate180());
	}

	public boolean getCapRecStamp() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapStamp());
	}

	public boolean getCapRecUnderline() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 1) && ptrInfo.getStationInfo((byte) 1).getCapUnderline());
	}

	public boolean getCapSlp2Color() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapAlternateColor());
	}

	public boolean getCapSlpBarCode() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapBarCodes());
	}

	public boolean getCapSlpBitmap() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapImages());
	}

	public boolean getCapSlpBold() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapBold());
	}

	public boolean getCapSlpBothSidesPrint() throws JposException
	{
		checkEntry(1);
		return ptrInfo.getCapSlipFlip();
	}

	public int getCapSlpCartridgeSensor() throws JposException
	{
		checkEntry(1);
		int nCapSlpCartridgeSensor = 0;
		if (ptrInfo.isStationPresent((byte) 2))
		{
			StationInfo stationInfo = ptrInfo.getStationInfo((byte) 2);
			if (stationInfo.getCapCartridgeCleaningSensor())
			{
				nCapSlpCartridgeSensor |= 8;
			}
			if (stationInfo.getCapCartridgeRemovedSensor())
			{
				nCapSlpCartridgeSensor |= 1;
			}
			if (stationInfo.getCapCatridgeEmptySensor())
			{
				nCapSlpCartridgeSensor |= 2;
			}
			if (stationInfo.getCapCartridgeNearEmptySensor())
			{
				nCapSlpCartridgeSensor |= 4;
			}
		}
		
		return nCapSlpCartridgeSensor;
	}

	public int getCapSlpColor() throws JposException
	{
		checkEntry(1);
		int nCapSlpColor = 0;
		if (ptrInfo.isStationPresent((byte) 2))
		{
			nCapSlpColor = 1;
			if (ptrInfo.getStationInfo((byte) 2).getCapAlternateColor())
			{
				nCapSlpColor |= 2;
			}
		}
		return nCapSlpColor;
	}

	public boolean getCapSlpDhigh() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapDoubleHigh());
	}

	public boolean getCapSlpDwide() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapDoubleWide());
	}

	public boolean getCapSlpDwideDhigh() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapDoubleWideHigh());
	}

	public boolean getCapSlpEmptySensor() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapPaperOutSensor());
	}

	public boolean getCapSlpFullslip() throws JposException
	{
		checkEntry(1);
		return ptrInfo.getCapFullSlip();
	}

	public boolean getCapSlpItalic() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapItalic());
	}

	public boolean getCapSlpLeft90() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapLeft90());
	}

	public boolean getCapSlpNearEndSensor() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapPaperLowSensor());
	}

	public boolean getCapSlpPresent() throws JposException
	{
		checkEntry(1);
		return ptrInfo.getStationInfo((byte) 2) != null;
	}

	public boolean getCapSlpRight90() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapRight90());
	}

	public boolean getCapSlpRotate180() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapRotate180());
	}

	public boolean getCapSlpUnderline() throws JposException
	{
		checkEntry(1);
		return (ptrInfo.isStationPresent((byte) 2) && ptrInfo.getStationInfo((byte) 2).getCapUnderline());
	}
	
	public boolean getCapConcurrentPageMode() throws JposException
	{
		// The three page-mode capability getters return their fields without calling checkEntry,
		// so they answer in any state.
		return bCapConcurrentPageMode;
	}

	public boolean getCapRecPageMode() throws JposException
	{
		return bCapRecPageMode;
	}

	public boolean getCapSlpPageMode() throws JposException
	{
		return bCapSlpPageMode;
	}
	
	/*
	 * POSPrinter Capabilities end
	 */

	
	/*
	 * POSPrinter Receipt Station start
	 */
	
	public String getRecBarCodeRotationList() throws JposException
	{
		// checkEntry(1 | CE_STATION, 2) throws unless the receipt station is present, so
		// getStationInfo((byte) 1) has data here; without bar code support the list stays empty.
		checkEntry(1 | CE_STATION, 2);
		String sRecBarCodeRotationList = "";
		if (ptrInfo.getStationInfo((byte) 1).getCapBarCodes())
		{
			sRecBarCodeRotationList = ptrInfo.getStationInfo((byte) 1).GetBarcodeRotationList();
		}
		return sRecBarCodeRotationList;
	}

	public String getRecBitmapRotationList() throws JposException
	{
		checkEntry(1 | CE_STATION, 2);
		// Lists only rotation 0 when the station prints images, otherwise an empty list.
		return (ptrInfo.getStationInfo((byte) 1).getCapImages()) ? "0" : "";
	}

	public int getRecCartridgeState() throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		// Fixed cartridge state 0x10000000 whatever the printer reports. Cartridge 1 is the only
		// one, which setRecCurrentCartridge enforces.
		return 268435456;
	}

	public int getRecCurrentCartridge() throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		return 1;
	}

	public void setRecCurrentCartridge(int nRecCurrentCartridge) throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		// Any cartridge number other than 1 fails with 106; 1 is accepted without contacting the
		// printer.
		if (nRecCurrentCartridge != 1)
		{
			throw new JposException(106, ptrResources.getString("BadParameter"));
		}
	}

	public boolean getRecEmpty() throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		return bRecEmpty;
	}

	public boolean getRecLetterQuality() throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		// Station properties use the same numbers on every station: 1 line chars, 3 letter
		// quality, 4 line height, 5 line spacing, 6 line width, 8 and 9 the sideways limits. A
		// nonzero property 3 reads as true, and a set writes 1 or 0.
		return (getNumericStationProperty((byte) 1, (short) 3) != 0);
	}

	public void setRecLetterQuality(boolean bRecLetterQuality) throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		setNumericStationProperty((byte) 1, (short) 3, bRecLetterQuality ? 1 : 0);
	}

	public int getRecLineChars() throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		return getNumericStationProperty((byte) 1, (short) 1);
	}

	public void setRecLineChars(int nRecLineChars) throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		setNumericStationProperty((byte) 1, (short) 1, nRecLineChars);
	}

	public String getRecLineCharsList() throws JposException
	{
		checkEntry(1 | CE_STATION, 2);
		return ptrInfo.getStationInfo((byte) 1).getLineCharsList();
	}

	public int getRecLineHeight() throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		return getNumericStationProperty((byte) 1, (short) 4);
	}

	public void setRecLineHeight(int nRecLineHeight) throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		setNumericStationProperty((byte) 1, (short) 4, nRecLineHeight);
	}

	public int getRecLineSpacing() throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		return getNumericStationProperty((byte) 1, (short) 5);
	}

	public void setRecLineSpacing(int nRecLineSpacing) throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		setNumericStationProperty((byte) 1, (short) 5, nRecLineSpacing);
	}

	public int getRecLinesToPaperCut() throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		// Device-wide property 107, read without a station byte.
		return getNumericProperty((short) 107);
	}

	public int getRecLineWidth() throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		return getNumericStationProperty((byte) 1, (short) 6);
	}

	public boolean getRecNearEnd() throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		return bRecNearEnd;
	}

	public int getRecSidewaysMaxChars() throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		return getNumericStationProperty((byte) 1, (short) 8);
	}

	public int getRecSidewaysMaxLines() throws JposException
	{
		checkEntry(7 | CE_STATION, 2);
		return getNumericStationProperty((byte) 1, (short) 9);
	}

	/*
	 * POSPrinter Receipt Station end
	 */
	
	
	/*
	 * POSPrinter Slip Station start
	 */
	
	public String getSlpBarCodeRotationList() throws JposException
	{
		// The slip getters mirror the receipt ones, with JavaPOS station 4 checked and mapped to
		// station byte 2.
		checkEntry(1 | CE_STATION, 4);
		String sSlpBarCodeRotationList = "";
		if (ptrInfo.getStationInfo((byte) 2).getCapBarCodes())
		{
			sSlpBarCodeRotationList = ptrInfo.getStationInfo((byte) 2).GetBarcodeRotationList();
		}
		return sSlpBarCodeRotationList;
	}

	public String getSlpBitmapRotationList() throws JposException
	{
		checkEntry(1 | CE_STATION, 4);
		return (ptrInfo.getStationInfo((byte) 2).getCapImages()) ? "0" : "";
	}

	public int getSlpCartridgeState() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		return 268435456;
	}

	public int getSlpCurrentCartridge() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		return 1;
	}

	public void setSlpCurrentCartridge(int nSlpCurrentCartridge) throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		if (nSlpCurrentCartridge != 1)
		{
			throw new JposException(106, ptrResources.getString("BadParameter"));
		}
	}

	public boolean getSlpEmpty() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		return bSlpEmpty;
	}

	public boolean getSlpLetterQuality() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		return (getNumericStationProperty((byte) 2, (short) 3) != 0);
	}

	public void setSlpLetterQuality(boolean bSlpLetterQuality) throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		setNumericStationProperty((byte) 2, (short) 3, bSlpLetterQuality ? 1 : 0);
	}

	public int getSlpLineChars() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		return getNumericStationProperty((byte) 2, (short) 1);
	}

	public void setSlpLineChars(int nSlpLineChars) throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		setNumericStationProperty((byte) 2, (short) 1, nSlpLineChars);
	}

	public String getSlpLineCharsList() throws JposException
	{
		checkEntry(1 | CE_STATION, 4);
		return ptrInfo.getStationInfo((byte) 2).getLineCharsList();
	}

	public int getSlpLineHeight() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		return getNumericStationProperty((byte) 2, (short) 4);
	}

	public void setSlpLineHeight(int nSlpLineHeight) throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		setNumericStationProperty((byte) 2, (short) 4, nSlpLineHeight);
	}

	public int getSlpLineSpacing() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		return getNumericStationProperty((byte) 2, (short) 5);
	}

	public void setSlpLineSpacing(int nSlpLineSpacing) throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		setNumericStationProperty((byte) 2, (short) 5, nSlpLineSpacing);
	}

	public int getSlpLineWidth() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		return getNumericStationProperty((byte) 2, (short) 6);
	}

	public boolean getSlpNearEnd() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		return bSlpNearEnd;
	}

	public int getSlpSidewaysMaxChars() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		return getNumericStationProperty((byte) 2, (short) 8);
	}

	public int getSlpSidewaysMaxLines() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		return getNumericStationProperty((byte) 2, (short) 9);
	}

	public int getSlpLinesNearEndToEnd() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		// Device-wide properties 108 and 109; 109 is also the current side that changePrintSide
		// compares.
		return getNumericProperty((short) 108);
	}

	public int getSlpMaxLines() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		// Fixed at 0; the printer is not asked.
		return 0;
	}

	public int getSlpPrintSide() throws JposException
	{
		checkEntry(7 | CE_STATION, 4);
		return getNumericProperty((short) 109);
	}
	
	/*
	 * POSPrinter Slip Station end
	 */
	
	
	/*
	 * POSPrinter Journal Station start
	 */
	
	public int getJrnCartridgeState() throws JposException
	{
		// The journal getters use JavaPOS station 1, mapped to station byte 0, and handle
		// cartridges as the receipt station does.
		checkEntry(7 | CE_STATION, 1);
		return 268435456;
	}

	public int getJrnCurrentCartridge() throws JposException
	{
		checkEntry(7 | CE_STATION, 1);
		return 1;
	}

	public void setJrnCurrentCartridge(int nJrnCurrentCartridge) throws JposException
	{
		checkEntry(7 | CE_STATION, 1);
		if (nJrnCurrentCartridge != 1)
		{
			throw new JposException(106, ptrResources.getString("BadParameter"));
		}
	}

	public boolean getJrnEmpty() throws JposException
	{
		checkEntry(7 | CE_STATION, 1);
		return bJrnEmpty;
	}

	public boolean getJrnLetterQuality() throws JposException
	{
		checkEntry(7 | CE_STATION, 1);
		return (getNumericStationProperty((byte) 0, (short) 3) != 0);
	}

	public void setJrnLetterQuality(boolean bJrnLetterQuality) throws JposException
	{
		checkEntry(7 | CE_STATION, 1);
		setNumericStationProperty((byte) 0, (short) 3, bJrnLetterQuality ? 1 : 0);
	}

	public int getJrnLineChars() throws JposException
	{
		checkEntry(7 | CE_STATION, 1);
		return getNumericStationProperty((byte) 0, (short) 1);
	}

	public void setJrnLineChars(int nJrnLineChars) throws JposException
	{
		checkEntry(7 | CE_STATION, 1);
		setNumericStationProperty((byte) 0, (short) 1, nJrnLineChars);
	}

	public String getJrnLineCharsList() throws JposException
	{
		checkEntry(1 | CE_STATION, 1);
		return ptrInfo.getStationInfo((byte) 0).getLineCharsList();
	}

	public int getJrnLineHeight() throws JposException
	{
		checkEntry(7 | CE_STATION, 1);
		return getNumericStationProperty((byte) 0, (short) 4);
	}

	public void setJrnLineHeight(int nJrnLineHeight) throws JposException
	{
		checkEntry(7 | CE_STATION, 1);
		setNumericStationProperty((byte) 0, (short) 4, nJrnLineHeight);
	}

	public int getJrnLineSpacing() throws JposException
	{
		checkEntry(7 | CE_STATION, 1);
		return getNumericStationProperty((byte) 0, (short) 5);
	}

	public void setJrnLineSpacing(int nJrnLineSpacing) throws JposException
	{
		checkEntry(7 | CE_STATION, 1);
		setNumericStationProperty((byte) 0, (short) 5, nJrnLineSpacing);
	}

	public int getJrnLineWidth() throws JposException
	{
		checkEntry(7 | CE_STATION, 1);
		return getNumericStationProperty((byte) 0, (short) 6);
	}

	public boolean getJrnNearEnd() throws JposException
	{
		checkEntry(7 | CE_STATION, 1);
		return bJrnNearEnd;
	}
	
	/*
	 * POSPrinter Journal Station end
	 */

	
	/*
	 * POSPrinter page mode properties start
	 */
	
	public String getPageModeArea() throws JposException
	{
		// Page-mode area and descriptor, clearPrintArea, compareFirmwareVersion, updateFirmware
		// and drawRuledLine fail with 106 on every call.
		throw new JposException(106, null, null);
	}

	public int getPageModeDescriptor() throws JposException
	{
		throw new JposException(106, null, null);
	}

	public int getPageModeHorizontalPosition() throws JposException
	{
		checkEntry(7);
		// Page-mode positions, print area, direction and station are device-wide properties 125 to
		// 129, kept by the model.
		return getNumericProperty((short) 128);
	}

	public void setPageModeHorizontalPosition(int nPageModeHorizontalPosition) throws JposException
	{
		checkEntry(7);
		setNumericProperty((short) 128, nPageModeHorizontalPosition);
	}

	public String getPageModePrintArea() throws JposException
	{
		checkEntry(7);
		return getStringProperty((short) 129);
	}

	public void setPageModePrintArea(String sPageModePrintArea) throws JposException
	{
		checkEntry(7);
		setStringProperty((short) 129, sPageModePrintArea);
	}

	public int getPageModePrintDirection() throws JposException
	{
		checkEntry(7);
		return getNumericProperty((short) 126);
	}

	public void setPageModePrintDirection(int nPageModePrintDirection) throws JposException
	{
		checkEntry(7);
		// A direction that IsValidJavaPOSPageModePrintDirection rejects is ignored without an
		// exception, while setPageModeStation below throws for a rejected station.
		if (PrinterHelpers.IsValidJavaPOSPageModePrintDirection(nPageModePrintDirection))
		{
			setNumericProperty((short) 126, nPageModePrintDirection);
		}
	}

	public int getPageModeStation() throws JposException
	{
		checkEntry(7);
		// The model holds the station code that setPageModeStation sent: the JavaPOS station is returned
		return translateModelStation(getNumericProperty((short) 125));
	}

	public void setPageModeStation(int nPageModeStation) throws JposException
	{
		// checkEntry already throws for stations outside its table, so the else branch covers only
		// stations it maps that the helper rejects. The model receives the station byte, which
		// getPageModeStation translates back.
		int nPageModeStationIndex = checkEntry(7 | CE_STATION | CE_BUSY, nPageModeStation);
		if (PrinterHelpers.IsValidJavaPOSPageModeStation(nPageModeStation))
		{
			setNumericProperty((short) 125, nPageModeStationIndex);
		}
		else
		{
			throw new JposException(106, ptrResources.getString("invalid PageModeStation"));
		}
	}

	public int getPageModeVerticalPosition() throws JposException
	{
		checkEntry(7);
		return getNumericProperty((short) 127);
	}

	public void setPageModeVerticalPosition(int nPageModeVerticalPosition) throws JposException
	{
		checkEntry(7);
		setNumericProperty((short) 127, nPageModeVerticalPosition);
	}
	
	/*
	 * POSPrinter page mode properties end
	 */

	
	public boolean getAsyncMode() throws JposException
	{
		checkEntry(1);
		return bAsyncMode;
	}

	public void setAsyncMode(boolean bAsyncMode) throws JposException
	{
		checkEntry(1);
		this.bAsyncMode = bAsyncMode;
		// Async mode writes the configured block size (10 by default) to property 110, and sync
		// mode writes 1.
		setNumericProperty((short) 110, bAsyncMode ? nAsyncBlockSize : 1);
	}

	public int getCartridgeNotify() throws JposException
	{
		checkEntry(1);
		// CartridgeNotify is fixed at 0, and setCartridgeNotify accepts only 0.
		return 0;
	}

	public int getCapRecRuledLine() throws JposException
	{
		checkEntry(1);
		return getNumericProperty((short) 119); 
	}

	public int getCapSlpRuledLine() throws JposException
	{
		checkEntry(1);
		return getNumericProperty((short) 120);
	}

	public void setCartridgeNotify(int nCartridgeNotify) throws JposException
	{
		checkEntry(9);
		if (nCartridgeNotify != 0)
		{
			throw new JposException(106, ptrResources.getString("BadParameter"));
		}
	}

	public int getCharacterSet() throws JposException
	{
		checkEntry(7);
		return getNumericProperty((short) 102);
	}

	public void setCharacterSet(int nCharacterSet) throws JposException
	{
		checkEntry(7);
		// Asks the model through supportsCharacterSet, which answers false when there is no model
		// handler, so the set then fails with 106.
		if (!supportsCharacterSet(nCharacterSet))
		{
			throw new JposException(106, ptrResources.getString("BadParameter"));
		}
		// The property is written first, then the cached nCharacterSet and setStringEncoding are
		// updated, so the local encoding changes only after setNumericProperty has returned.
		setNumericProperty((short) 102, nCharacterSet);
		this.nCharacterSet = nCharacterSet;
		super.setStringEncoding(nCharacterSet);
	}

	public String getCharacterSetList() throws JposException
	{
		checkEntry(1);
		return ptrInfo.getCharSetList();
	}

	public boolean getCoverOpen() throws JposException
	{
		checkEntry(7);
		return bCoverOpen;
	}

	public int getErrorLevel() throws JposException
	{
		checkEntry(1);
		return nErrorLevel;
	}

	public int getErrorStation() throws JposException
	{
		checkEntry(1);
		// ErrorStation can be read only while fireErrorEvent has raised the level above 1.
		if (nErrorLevel == 1)
		{
			throw new JposException(106, ptrResources.getString("Illegal"));
		}
		return nErrorStation;
	}

	public String getErrorString() throws JposException
	{
		checkEntry(1);
		return sErrorString;
	}

	public boolean getFlagWhenIdle() throws JposException
	{
		checkEntry(1);
		return bFlagWhenIdle;
	}

	public void setFlagWhenIdle(boolean bFlagWhenIdle) throws JposException
	{
		checkEntry(1);
		this.bFlagWhenIdle = bFlagWhenIdle;
		if (bFlagWhenIdle)
		{
			// With nothing outstanding, the idle event is queued at once and the flag cleared.
			// Otherwise handleRequestComplete fires it when the last tracker completes.
			if (modelProxy.isTrackingListEmpty())
			{
				eventManager.enqueueEvent(new JavaPOSStatusUpdateEvent(1001));
				this.bFlagWhenIdle = false;
			}
		}
	}

	public String getFontTypefaceList() throws JposException
	{
		checkEntry(1);
		return ptrInfo.getFontTypefaceList();
	}

	public boolean getMapCharacterSet() throws JposException
	{
		checkEntry(1);
		return bMapCharacterSet;
	}

	public void setMapCharacterSet(boolean bMapCharacterSet) throws JposException
	{
		checkEntry(1);
		this.bMapCharacterSet = bMapCharacterSet;
		// nCharacterSet stays 0 until setCharacterSet succeeds. Otherwise the encoding is
		// re-applied so it is set again after the mapping flag changes.
		if (nCharacterSet != 0)
		{
			super.setStringEncoding(nCharacterSet);
		}
	}

	public int getMapMode() throws JposException
	{
		checkEntry(1);
		return getNumericProperty((short) 105);
	}

	public void setMapMode(int nMapMode) throws JposException
	{
		checkEntry(1);
		if (! PrinterHelpers.isValidJavaPOSMapMode(nMapMode))
		{
			throw new JposException(106, ptrResources.getString("BadParameter"));
		}
		setNumericProperty((short) 105, nMapMode);
	}

	public int getOutputID() throws JposException
	{
		checkEntry(1);
		return nOutputID;
	}

	public int getRotateSpecial() throws JposException
	{
		checkEntry(1);
		return nRotateSpecial;
	}

	public void setRotateSpecial(int nRotateSpecial) throws JposException
	{
		checkEntry(1);
		// Accepts 1, 257, 258 and 259 (0x101 to 0x103). The value is cached locally and sent as
		// property 100.
		if (nRotateSpecial != 1 && nRotateSpecial != 257 &&
			nRotateSpecial != 258 && nRotateSpecial != 259)
		{
			throw new JposException(106, ptrResources.getString("BadParameter"));
		}
		this.nRotateSpecial = nRotateSpecial;
		setNumericProperty((short) 100, nRotateSpecial);
	}

	public void beginInsertion(int nTimeout) throws JposException
	{
		// Slip action codes passed to doSlipAction: 0 begin insertion, 1 end insertion, 2 begin
		// removal, 3 end removal, 6 flip. The begin calls use the caller's timeout, while the end
		// calls and the flip use 7000 ms.
		doSlipAction(0, nTimeout);
	}

	public void beginRemoval(int nTimeout) throws JposException
	{
		doSlipAction(2, nTimeout);
	}

	public void changePrintSide(int nChangePrintSide) throws JposException
	{
		checkEntry(7 | CE_STATION | CE_BUSY, 4);
		
		if (!ptrInfo.getCapSlipFlip())
		{
			throw new JposException(106, ptrResources.getString("NoSlipFlip"));
		}
		
		// The current side from property 109 decides whether a flip is needed at all.
		int currentPrintSide = getNumericProperty((short) 109);
		boolean bChangeSlip = false;
		
		switch (nChangePrintSide)
		{
		// Side 1 flips only when printing is on side 2, side 2 only when it is on side 1, and 3
		// flips unconditionally. For example, a current side of 1 with a request for 1 sends
		// nothing.
		case 1:
			bChangeSlip = (currentPrintSide == 2);
			break;
		case 2:
			bChangeSlip = (currentPrintSide == 1);
			break;
		case 3:
			bChangeSlip = true;
			break;
		default:
			throw new JposException(106, ptrResources.getString("BadParameter"));
		}
		if (bChangeSlip)
		{
			doSlipAction(6, 7000);
		}
	}

	public void clearOutput() throws JposException
	{
		checkEntry(3);
		
		// Set first so synchronous callers blocked in waitForAsyncRequest wake up and return while
		// their trackers are discarded below.
		clearEvent.setEvent();
		
		//Clear everything out of the printer
		NCRSDIntegerRequestTracker reqTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
		// Single-phase clear message 102: a 2-byte type and a 4-byte request ID, 6 bytes in all.
		NCRByteBuffer clearData = new NCRByteBuffer(6);
		clearData.addShortInteger((short) 102);
		clearData.addInteger(reqTracker.getRequestID());
		sendMessageToModel(clearData, reqTracker);
		
		//Ensure no error events for this claim are queued
		eventManager.removeOutputErrorEvents();
		
		//Remove all tracked requests
		modelProxy.removeAllTrackers();
		
		//Sleep in here to allow the clear event to be sent (and anyone else waiting on an event to get woken up)
		try
		{
			// Gives woken waiters time to see clearEvent before it is reset; an interrupt is
			// ignored and the reset still happens.
			Thread.sleep(100L);
		}
		catch  (InterruptedException ie) {}
		
		clearEvent.resetEvent();
		
		// Idle is reported without checking the tracking list, since all trackers were just
		// removed.
		if (bFlagWhenIdle)
		{
			eventManager.enqueueEvent(new JavaPOSStatusUpdateEvent(1001));
			bFlagWhenIdle = false;
		}
	}

	public void cutPaper(int nPercentage) throws JposException
	{
	    String methodName = "cutPaper";
	    dcClient.trace(256, 1, gsClassName, methodName, (short) 0, false,
                "nPercentage=" + nPercentage);
	    
		// Receipt only (JavaPOS station 2): the station must exist and not be rotated, and the
		// busy test applies.
		checkEntry(7 | CE_STATION | CE_STN_ROTATED | CE_BUSY, 2);
		
		
		if (!ptrInfo.getCapRecKnife())
		{
			throw new JposException(106, ptrResources.getString("NoKnife"));
		}
		
		if (nPercentage < 0 || nPercentage > 100)
		{
			throw new JposException(106, ptrResources.getString("BadParameter"));
		}
		
		// Snapshot of bAsyncMode, used both to build the tracker and to decide whether an output
		// ID is taken.
		boolean bAsyncRequest = bAsyncMode;
		
		NCRSDStatusBooleanRequestTracker commTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
		// Two request IDs: commTracker receives the first-phase reply, and printTracker the later
		// completion or error. The message is type 103, both IDs and the percentage, 2 + 4 + 4 + 4
		// = 14 bytes.
		AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncRequest, bAsyncRequest ? ++nOutputID : 0);
		NCRByteBuffer cutPaperData = new NCRByteBuffer(14);
		cutPaperData.addShortInteger((short) 103);
		cutPaperData.addInteger(commTracker.getRequestID());
		cutPaperData.addInteger(printTracker.getRequestID());
		cutPaperData.addInteger(nPercentage);
		
		doQueuedMessageTransmission(commTracker, printTracker, cutPaperData);
	    
		dcClient.trace(512, 1, gsClassName, methodName, (short) 0, false);
	}

	public void directIO(int nCommand, int[] nData, Object oObject) throws JposException
	{
	    String methodName = "DirectIO";
	    dcClient.trace(256, 1, gsClassName, methodName, (short) 0, false,
                "nCommand = " + nCommand);

		//Most direct IO calls require the device to be open
		//More checks are done throughout the internal portions of the  DirectIO method.
		checkEntry(1);
		
		// Each case validates its own arguments. nData and oObject double as outputs for the cases
		// that return a previous value, a state or reply data.
		switch (nCommand)
		{
		case 101:
		{
			//Bitmap memory type
			validateIntArray(nData);
			// nData[0] is translated by PrinterHelpers into the value stored in property 103;
			// nothing is returned.
			setNumericProperty((short) 103, PrinterHelpers.translateBitmapType(nData[0], ptrResources));
		}
			break;
		case 102:
		{
			//Bar code width, the previous value is returned
			validateIntArray(nData);
			int nMinWidth = ptrInfo.getMinBarCodeWidth();
			int nMaxWidth = ptrInfo.getMaxBarCodeWidth();
			// A width outside the printer's range fails. For example, with a range of 2 to 6 and a
			// stored value of 3, setting 4 stores 4 and returns nData[0] = 3.
			if (nData[0] < nMinWidth || nData[0] > nMaxWidth)
			{
				throw new JposException(106, ptrResources.getString("BadParameter"));
			}
			
			int nOldWidth = getNumericProperty((short) 101);
			setNumericProperty((short) 101, nData[0]);
			nData[0] = nOldWidth;
		}
			break;
		case 103:
		{
			//Sound the buzzer
			checkEntry(6, 0);
			if (!ptrInfo.getCapAudibleTone())
			{
				throw new JposException(106, ptrResources.getString("NoTones"));
			}
			validateIntArray(nData);
			// Buzzer count 1 to 20. Message 114 is two-phase with no output ID, so the caller
			// waits for completion whatever AsyncMode says.
			if (nData[0] < 1 || nData[0] > 20)
			{
				throw new JposException(106, ptrResources.getString("BadParameter"));
			}
			
            // Without a model handler nothing is sent and no error is raised.
            if (modelHandler != null)
            {
                NCRSDStatusBooleanRequestTracker commTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
                AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), false, 0); //No output ID
                NCRByteBuffer setBuzzerData = new NCRByteBuffer(14);
                setBuzzerData.addShortInteger((short) 114);
                setBuzzerData.addInteger(commTracker.getRequestID());
                setBuzzerData.addInteger(printTracker.getRequestID());
                setBuzzerData.addInteger(nData[0]);
                
                doQueuedMessageTransmission(commTracker, printTracker, setBuzzerData);
            }
		}
			break;
		case 104:
		{
			//Station in the upper 16 bits, new value in the lower 16 bits; the previous value is returned
			validateIntArray(nData);
			// The station is in the upper 16 bits and the value in the lower 16: for example
			// 0x00020005 gives station 2 (receipt) and value 5, and the previous property 7 value
			// is returned.
			int nStation = nData[0] >> 16;
			int nValue = nData[0] & 0xffff;
			byte nStationIndex = checkEntry(6 | CE_STATION, nStation);
			int nOldValue = getNumericStationProperty(nStationIndex, (short) 7);
			setNumericStationProperty(nStationIndex, (short) 7, nValue);
			nData[0] = nOldValue;
		}
			break;
		case 105:
		{
			checkEntry(6, 0);
			validateIntArray(nData);
			nData[0] = getNumericProperty((short) 106);
			// The top bit is set on the returned property 106 value, which makes nData[0] negative
			// as an int; for example 5 comes back as 0x80000005.
			nData[0] |= 0x80000000;
		}
			break;
		case 106:
		{
			String sRawData;
			try
			{
				// A non-String object fails with 106. A null object passes the cast and is then
				// rejected by validateStringHasData.
				sRawData = (String)oObject;
			}
			catch (ClassCastException cce)
			{
				throw new JposException(106, ptrResources.getString("BadParameter"));
			}
			
			validateIntArray(nData);
			validateStringHasData(sRawData);
			// nData[0] is the JavaPOS station, mapped to the station byte sent with message 109.
			byte nStationIndex = checkEntry(6 | CE_STATION, nData[0]);
			
	        int index = 0;
	        int nLength = sRawData.length();
	        // Same chunking as printNormal: 60,000 characters go out as two 25,000-character
	        // messages 126, and the last 10,000 travel with message 109.
	        while (nLength > MAX_PRINT_DATA_LIMIT)
	        {
	        	String sNewString = sRawData.substring(index, MAX_PRINT_DATA_LIMIT);
	        	sRawData = sRawData.substring(MAX_PRINT_DATA_LIMIT);
	        	nLength = sRawData.length();
	                
	        	NCRSDIntegerRequestTracker ncrSetBufferTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
	        	NCRByteBuffer ncrSetBufferString = new NCRByteBuffer(128);
	        	ncrSetBufferString.addShortInteger((short) 126);
	        	ncrSetBufferString.addInteger(ncrSetBufferTracker.getRequestID());
	        	ncrSetBufferString.addString(sNewString);
	        	sendMessageToModel(ncrSetBufferString, ncrSetBufferTracker);
	        }
	        
	        NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
	        AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncMode, bAsyncMode ? ++nOutputID : 0);
	        NCRByteBuffer rawData = new NCRByteBuffer(128);
	        rawData.addShortInteger((short) 109);
	        rawData.addInteger(statusTracker.getRequestID());
	        rawData.addInteger(printTracker.getRequestID());
	        rawData.addByte(nStationIndex);
	        rawData.addString(sRawData);
	        doQueuedMessageTransmission(statusTracker, printTracker, rawData);
		}
			break;
		case 108:
		{
			String sData;
			try
			{
				sData = (String)oObject;
			}
			catch (ClassCastException cce)
			{
				throw new JposException(106, ptrResources.getString("BadParameter"));
			}
			
			validateIntArray(nData);
			validateStringHasData(sData);
			// The station comes from the upper 16 bits of nData[0], but the whole nData[0] is also
			// sent in message 113.
			byte nStationIndex = checkEntry(6 | CE_STATION, nData[0] >> 16);
			
	        NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
	        AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncMode, bAsyncMode ? ++nOutputID : 0);
	        NCRByteBuffer printData = new NCRByteBuffer(128);
	        printData.addShortInteger((short) 113);
	        printData.addInteger(statusTracker.getRequestID());
	        printData.addInteger(printTracker.getRequestID());
	        printData.addByte(nStationIndex);
	        printData.addInteger(nData[0]);
	        printData.addString(sData);
	        doQueuedMessageTransmission(statusTracker, printTracker, printData);
		}
			break;
		case 109:
		{
			//Read the sensor state
			validateIntArray(nData);
			
			int sensorRequested = nData[0]; 
			// nData[0] is zeroed first, so it holds 0 when an unsupported sensor makes the call
			// throw.
			nData[0] = 0;
			
			//test if service supports the actual sensor
			boolean bSensorSupported = false;
			// A sensor can be read only when ptrInfo reports the matching capability; any other
			// value counts as unsupported.
			switch(sensorRequested)
			{
			case 1048576:
				bSensorSupported = ptrInfo.getCapCabinetDoorSensor();
				break;
			case 2097152:
				bSensorSupported = ptrInfo.getCapPresenterPaperSensor();
				break;
			case 4194304:
				bSensorSupported = ptrInfo.getCapPaperChuteSensor();
				break;
			case 8388608:
				bSensorSupported = ptrInfo.getCapPresenterOrientationSensor();
				break;
			default:
				break;
			}
			
			if (!bSensorSupported)
			{
			    dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
			                    "The requested sensor ("+sensorRequested+") is not supported");
				throw new JposException(106, ptrResources.getString("InvalidSensor"));
			}
			
			// Returns the state last stored by handleKioskStatusChanged, or the default set by
			// resetProperties(3); the printer is not queried.
			switch (sensorRequested)
			{
			case 1048576:
				nData[0] = nKioskCabinetDoorState;
				break;
			case 2097152:
				nData[0] = nPresenterPaperState;
				break;
			case 4194304:
				nData[0] = nChutePaperState;
				break;
			case 8388608:
				nData[0] = nPresenterOrientation;
				break;
			default:
				break;
			}
		}
			break;
		case 110:
		{
			if(!ptrInfo.getCapAutoEjectReceipt())
			{
			    dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
			                    "The attached printer cannot auto-eject the receipt");
				throw new JposException(106, ptrResources.getString("CannotAutoEjectReceipt"));
			}
			validateIntArray(nData);
			int seconds = nData[0];
			// Accepted auto-eject times are 20, 40, 60 and 80 seconds; -1 is sent as 0 to turn
			// auto-eject off.
			switch(seconds)
			{
			    case -1:	//turn off auto-eject (send timer set to 0)
			        seconds = 0;
			        break;
                case 20:
			    case 40:
			    case 60:
			    case 80:
			        break;
			    default:
			    {
	                dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
	                                "Invalid timeout value "+seconds);
			    	throw new JposException(106, ptrResources.getString("BadParameter"));
			    }
			}

		    setNumericProperty((short) 112, seconds);
		    break;
		}
		case 111:
		{
	           checkEntry(6 | CE_BUSY);
	            if(!ptrInfo.getCapEjectReceipt())
	            {
	                dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
	                                "The attached printer cannot eject the receipt");
	                throw new JposException(106, ptrResources.getString("CannotEjectReceipt"));
	            }
	            // Needs the eject capability and the busy test to pass; ejectReceipt then sends
	            // the two-phase message 123.
	            ejectReceipt();
		}
		    break;
		case 114:
		{
			String[] sRawOutInLst;
			String sRawData;
			try
			{
				// oObject must be a String array. Element 0 carries the outgoing data and is
				// overwritten with the reply below.
				sRawOutInLst = (String[])oObject;
				sRawData = sRawOutInLst[0];
			}
			catch (ClassCastException cce)
			{
				throw new JposException(106, ptrResources.getString("BadParameter"));
			}
			
			validateIntArray(nData);
			validateStringHasData(sRawData);
			
			// nData[0] is the reply length requested from the printer, sent in message 127; on
			// return it holds the byte count actually received.
			int nRequestReturnLen = nData[0];

	        int index = 0;
	        int nLength = sRawData.length();
	        while (nLength > MAX_PRINT_DATA_LIMIT)
	        {
	        	String sNewString = sRawData.substring(index, MAX_PRINT_DATA_LIMIT);
	        	sRawData = sRawData.substring(MAX_PRINT_DATA_LIMIT);
	        	nLength = sRawData.length();
	                
	        	NCRSDIntegerRequestTracker ncrSetBufferTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
	        	NCRByteBuffer ncrSetBufferString = new NCRByteBuffer(128);
	        	ncrSetBufferString.addShortInteger((short) 126);
	        	ncrSetBufferString.addInteger(ncrSetBufferTracker.getRequestID());
	        	ncrSetBufferString.addString(sNewString);
	        	sendMessageToModel(ncrSetBufferString, ncrSetBufferTracker);
	        }
	        NCRSDStatusBooleanRequestTracker createOutInTracker1 = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
	        AsyncStatusRequestTracker createOutInTracker2 = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncMode, bAsyncMode ? ++nOutputID : 0);
	        NCRByteBuffer createOutOutString = new NCRByteBuffer(128);

	        createOutOutString.addShortInteger((short) 127);
	        createOutOutString.addInteger(createOutInTracker1.getRequestID());
	        createOutOutString.addInteger(createOutInTracker2.getRequestID());
	        createOutOutString.addInteger(nRequestReturnLen);
	        createOutOutString.addString(sRawData);
	        // Recorded before sending so handleResponse can recognise the phase-one reply and fill
	        // nOutINnBytesReceived and sRawOutIn before this sender is released.
	        nOutINReqID = createOutInTracker1.getRequestID();	        
	        
	        doQueuedMessageTransmission(createOutInTracker1, createOutInTracker2, createOutOutString);
		    //Return the response read by handleResponse
	        nData[0]      = nOutINnBytesReceived;
	        sRawOutInLst[0] = sRawOutIn;
	        // Cleared so a later call does not return this reply.
	        sRawOutIn = "";
		}
            break;
        case 116:
            checkEntry(6);
            validateIntArray(nData);
            // Reads device property 111 into nData[0].
            nData[0] = getNumericProperty((short) 111);
            break;
        case 121:
            // Flips the slip whichever side is current.
            changePrintSide(3);
            break;
        case 122:
            //Two sided thermal paper type
            checkEntry(6);
            validateIntArray(nData);
            nData[0] = 0;
            // The paper type from property 117 is returned only when detection is on; otherwise
            // the call is traced and fails with 106.
            if (ptrInfo.get2STPaperDetection())
            {
                nData[0] = getNumericProperty((short) 117);
                break;
            }
            dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
                    "Error: Two sided thermal paper detection is either disabled or not supported");
            throw new JposException(106, ptrResources.getString("Illegal"));
		case 126:
		{
			    checkEntry(6 | CE_BUSY);
			    validateIntArray(nData);
			    int PaperLowSetting=nData[0];
			    if (ptrInfo.getCapPaperLowDO()==false)
		        {
	                dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
	                                "Error: This printer does not support the paper low dynamic option");
	                throw new JposException(106,
	                        ptrResources.getString("BadParameter")); 
		        }
			    
			    // Accepted settings are 0, 1 and 2. sendDynamicConfigurationInfo stores the value
			    // in property 113 and then sends the two-phase message 124.
			    if (PaperLowSetting == 1 ||
			    	PaperLowSetting == 0 ||
			    	PaperLowSetting == 2){
                    sendDynamicConfigurationInfo((short) 113, PaperLowSetting);
				}
			    else
			    {
	                dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
                            PaperLowSetting + " is an invalid paper low setting");
                    throw new JposException(106,
                            ptrResources.getString("BadParameter")); 
			    }
		}
			break;
		case 127:
		{
			    checkEntry(6 | CE_BUSY);
				validateIntArray(nData);
				int BlackMarkSetting=nData[0];
			    if (ptrInfo.getCapBlackMarkDO()==false)
		        {
	                dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
	                                "Error: This printer does not support the black mark dynamic option");
	                throw new JposException(106,
	                        ptrResources.getString("BadParameter")); 
		        }
			    
			    // Accepted settings are 0, 1 and 2, stored in property 114 through
			    // sendDynamicConfigurationInfo.
			    if (BlackMarkSetting==1||
			    	BlackMarkSetting==2||
			    	BlackMarkSetting==0){

					sendDynamicConfigurationInfo((short) 114, BlackMarkSetting);
				}else{
                    dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
                            BlackMarkSetting + " is an invalid black mark setting");
                    throw new JposException(106,
                            ptrResources.getString("BadParameter")); 
				}
		}
			break;
        case 130:
        {
            checkEntry(6 | CE_BUSY);
            validateIntArray(nData);
            int MinRecLen = nData[0];
            if (ptrInfo.getCapMinimumReceiptLengthDO() == false)
            {
                dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
                            "Error: This printer does not support the minimum receipt length dynamic option");
                throw new JposException(106,
                    ptrResources.getString("BadParameter"));
            }
            // The range comes from ptrInfo and includes both ends; a value inside it goes to
            // property 115.
            if (MinRecLen < ptrInfo.getMinMinimumReceiptLengthDO() ||
                    MinRecLen > ptrInfo.getMaxMinimumReceiptLengthDO())
            {
                dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
                            MinRecLen + " is an invalid minimum receipt length setting");
                throw new JposException(106,
                    ptrResources.getString("BadParameter"));
            }
            else
            {
                sendDynamicConfigurationInfo((short) 115, MinRecLen);
            }
        }
        break;
        case 131:
        {
            checkEntry(6 | CE_BUSY);
            validateIntArray(nData);
            int RecRetDist = nData[0];
            if (ptrInfo.getCapReceiptRetainLengthDO() == false)
            {
                dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
                            "Error: This printer does not support the receipt retain length dynamic option");
                throw new JposException(106,
                    ptrResources.getString("BadParameter"));
            }
            // Accepted settings are 1, 2 and 3, stored in property 116.
            if (RecRetDist == 1 ||
                    RecRetDist == 2 ||
                    RecRetDist == 3)
            {
                sendDynamicConfigurationInfo((short) 116, RecRetDist);
            }
            else
            {
                dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
                            RecRetDist + " is an invalid receipt retain length setting");
                throw new JposException(106,
                    ptrResources.getString("BadParameter"));
            }
        }
            break;
        case 140:
	        {
	            // Cases 140, 141, 142 and 145 store a QR model (1 to 2), QR error correction (1 to
	            // 4), QR size (0 to 16) or a 0/1 compensation flag in properties 121 to 124, and
	            // return the previous value in nData[0].
	            validateIntArray(nData);
	            if (nData[0] < 1 ||
	                    nData[0] > 2)
	            {
	                dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
	                    "Error:QR Barcode Encoding Model is invalid ");
	
	                throw new JposException(106,
	                        ptrResources.getString("Illegal"));
	            }
	            int nOldModel = getNumericProperty((short) 121);
	            setNumericProperty((short) 121, nData[0]);
	            nData[0] = nOldModel;
	            break;	
	        }
        case 141:
        {
            validateIntArray(nData);
            if (nData[0] < 1 ||
                    nData[0] > 4)
            {
                dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
                    "Error:QR Barcode ErrorCorrection Level is invalid ");

                throw new JposException(106,
                        ptrResources.getString("Illegal"));
            }
            int nOldErrorCorrection = getNumericProperty((short) 122);
            setNumericProperty((short) 122, nData[0]);
            nData[0] = nOldErrorCorrection;
            break;
        }
        case 142:
        {
            validateIntArray(nData);
            if (nData[0] < 0 ||
                    nData[0] > 16)
            {
                dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
                    "Error:QR Barcode Size is invalid ");

                throw new JposException(106,
                        ptrResources.getString("Illegal"));
            }
            int nOldQrSize = getNumericProperty((short) 123);
            setNumericProperty((short) 123, nData[0]);
            nData[0] = nOldQrSize;
            break;
        }
        case 145:
		{
			validateIntArray(nData);
			
			if((nData[0]!=0) && (nData[0]!=1))
			{
				dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
						"Error:Thai Diacritical Space Compensation value is invalid ");
				throw new JposException(106,ptrResources.getString("Illegal"));
			}

			int nOldThaiDiacriticalValue = getNumericProperty((short) 124);
			setNumericProperty((short) 124, nData[0]);
			nData[0] = nOldThaiDiacriticalValue;
			break;
        }	
		case 149:
			//Print a gray scale bitmap on the given station
			if (isGrayscaleSupported())
			{
				String pString;
				try
				{
					pString = (String)oObject;
				}
				catch (ClassCastException cce)
				{
					throw new JposException(106, ptrResources.getString("BadParameter"));
				}
				if(pString==null || pString.length()==0)
				{
				  dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
						"User has not specified the Watermark Image, hence using the Default Watermark Image Path from the Profile settings.");	
				  throw new JposException(106,
						   ptrResources.getString("EmptyString")); 
				}
				validateIntArray(nData);
				// Prints through printBitmap with fixed width -21 and alignment -2 on station
				// nData[0]. printBitmap then loads the image through the grayscale path, because
				// isGrayscaleSupported holds here.
				printBitmap(nData[0], pString, -21, -2);
			} else
			{
				dcClient.trace(4, 1, gsClassName, methodName, (short) 0, false,
						"Printer Model Number is " + sModelNumber);	
				throw new JposException(106, "BadConfiguration"); 
			}
			break;
		case 150:
			//Load the water mark image
			if (isGrayscaleSupported())
			{
				validateIntArray(nData);
				byte nStationIndex = checkEntry(7 | CE_STATION | CE_STN_GRAPHICS | CE_STN_ROTATED | CE_BUSY, 2);
				// The watermark needs the receipt station with graphics, not rotated and not busy,
				// and grayscale printing must be configured on.
				if (!bgrayScalePrintingEnabled)
				{
					dcClient.trace(4, 1, gsClassName, methodName, (short) 0, false,
							"ILLEGAL: WaterMark Printing will be available only if GrayScale Printing is enabled");
					throw new JposException(106, ptrResources.getString("Illegal"));
				}
				String pString;
				try
				{
					pString = (String)oObject;
				}
				catch (ClassCastException cce)
				{
					throw new JposException(106, ptrResources.getString("BadParameter"));
				}
				if(pString==null || pString.length()==0)
				{
				  dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
						"ILLEGAL: WaterMark Printing, pString parameter is null or empty");	
				  throw new JposException(106,
						   ptrResources.getString("BadParameter")); 
				}
				
				int[] nSize = new int[1];
				// The image is loaded with fixed width -21 and alignment -4, and nSize[0] receives
				// the size value sent in message 132.
				byte[] ImageBuffer = PrinterGrayScaleImage.getPixels(PrinterGrayScaleImage.loadImage(this, nStationIndex, pString, null, 0, -21, -4, nSize, ptrResources), ptrResources);
				boolean bAsyncRequest = bAsyncMode;
				
			    int index = 0;
			    byte[] sNewString = new byte[MAX_PRINT_DATA_LIMIT];
			    int nLength = ImageBuffer.length;
			    
			    // Same 25,000-byte chunking as printBitmap, using message 130 with a length field
			    // for each chunk.
			    while (nLength >  MAX_PRINT_DATA_LIMIT)
			    {
			    	System.arraycopy( ImageBuffer, index, sNewString, 0,  MAX_PRINT_DATA_LIMIT  );
			    	
	                byte[] sNewString2 = new byte[nLength - MAX_PRINT_DATA_LIMIT];
			    	System.arraycopy( ImageBuffer, MAX_PRINT_DATA_LIMIT, sNewString2, 0, sNewString2.length  );
			    	ImageBuffer = sNewString2;
			    	
			    	nLength = ImageBuffer.length;
			    	
		    		NCRSDIntegerRequestTracker ncrSetBufferTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
		    		NCRByteBuffer ncrSetBufferString = new NCRByteBuffer(128);
		    		ncrSetBufferString.addShortInteger((short) 130);
		    		ncrSetBufferString.addInteger(ncrSetBufferTracker.getRequestID());
		    		ncrSetBufferString.addInteger(sNewString.length);
		    		ncrSetBufferString.addData(sNewString);         
		    		sendMessageToModel(ncrSetBufferString, ncrSetBufferTracker);
			    }
			    
				NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
				AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncRequest, bAsyncRequest ? ++nOutputID : 0);
				// Message 132 carries the size, nData[0] as the alignment, the remaining length
				// and the last chunk of pixel bytes.
				NCRByteBuffer waterMarkData = new NCRByteBuffer(18 + ImageBuffer.length);
				waterMarkData.addShortInteger((short) 132);
				waterMarkData.addInteger(statusTracker.getRequestID());
				waterMarkData.addInteger(printTracker.getRequestID());
				waterMarkData.addInteger(nSize[0]);
				waterMarkData.addInteger(nData[0]);
				waterMarkData.addInteger(ImageBuffer.length);
				waterMarkData.addData(ImageBuffer);
				
				doQueuedMessageTransmission(statusTracker, printTracker, waterMarkData);
			} else
			{
				dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
					"ILLEGAL: GS_BITMAP_PRINT is only Supported for 7199 Printers");	
				throw new JposException(106, ptrResources.getString("BadConfiguration")); 
			}
			break;
		case 151:
			//Reset the water mark printing
			if (isGrayscaleSupported())
			{
				// The reset sends message 133 with the receipt station byte; nData and oObject are
				// not read.
				byte nStationIndex = checkEntry(7 | CE_STATION | CE_STN_GRAPHICS | CE_STN_ROTATED | CE_BUSY, 2);
				boolean bAsyncRequest = bAsyncMode;
				NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
				AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncRequest, bAsyncRequest ? ++nOutputID : 0);
				NCRByteBuffer resetData = new NCRByteBuffer(11);
				resetData.addShortInteger((short) 133);
				resetData.addInteger(statusTracker.getRequestID());
				resetData.addInteger(printTracker.getRequestID());
				resetData.addByte(nStationIndex);
				doQueuedMessageTransmission(statusTracker, printTracker, resetData);
			} else
			{
				dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
					"ILLEGAL: GS_BITMAP_PRINT is only Supported for 7199 Printers");	
				throw new JposException(106, ptrResources.getString("BadConfiguration")); 
			}
			break;
		case 401:
		{
		    dcClient.trace(4, 1, gsClassName, methodName, (short) 0, false,
                                   "in NCRDIO_DEVICE_GET_CCL_DATA");

            checkEntry(6, 0);
            String[] cclDataString;
            try
            {
               cclDataString = (String[])oObject;
               String cclData = cclDataString[0];
            }
            catch (ClassCastException cce)
            {
                throw new JposException(106, ptrResources.getString("BadParameter"));
            }

            validateIntArray(nData);
            // Builds a multi-line text from ptrCCLInfo fields. nData[0] is set to 9, and element 0
            // of the String array receives the text.
            String sReturnString = ptrCCLInfo.getPhysicalDeviceName() + ":Thermal Receipt \n     ";
            sReturnString += "Class-Model = " + ptrCCLInfo.getClassNumber() + "\n     ";
            sReturnString += "Serial Number = " + ptrCCLInfo.getSerialNumber() + "\n     ";
            sReturnString += "Boot Firmware, ";
            sReturnString += "Part Number = " + ptrCCLInfo.getBootFWPartNumber() + ", ";
            sReturnString += "Revision = " + ptrCCLInfo.getBootFWVersionNumber() + "\n     ";
            sReturnString += "Flash Firmware, ";
            sReturnString += "Part Number = " + ptrCCLInfo.getFlashFWPartNumber() + ", ";
            sReturnString += "Revision = " + ptrCCLInfo.getFlashFWVersionNumber();
            
            nData[0] = 9;
            cclDataString[0] = sReturnString;
        }
            break; 
			
			default:{
				// Any command not handled above is traced and rejected with 106.
				dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
						"DirectIO command " +
						nCommand +
						" is not supported");	
				throw new JposException(106,
						ptrResources.getString("BadParameter")); 
			}
		}
	    dcClient.trace(512, 1, gsClassName, methodName, (short) 0, false, "Successful");
	}

	public void endInsertion() throws JposException
	{
		doSlipAction(1, 7000);
	}

	public void endRemoval() throws JposException
	{
		doSlipAction(3, 7000);
	}

	public void markFeed(int nMarkFeed) throws JposException
	{
		checkEntry(7 | CE_STATION | CE_BUSY, 2);
		// Fails with 106 once the receipt station and busy checks pass.
		throw new JposException(106, ptrResources.getString("NoMarkFeed"));
	}

	public void printBarCode(int nStation, String sData, int nSymbology, int nHeight, int nWidth, int nAlignment, int nTextPosition) throws JposException
	{
		byte nStationIndex = 0;
		
		// Only the trace copy is truncated; sData is still validated and sent whole.
		String displayData = truncateDataCaptureString(sData);
		
	    String methodName = "printBarCode";
	    dcClient.trace(256, 1, gsClassName, methodName, (short) 0, false,
                          "nStation=" + nStation
                        + "  sData=" + displayData
                        + "  nSymbology=" + nSymbology
                        + "  nHeight=" + nHeight
                        + "  nWidth=" + nWidth
                        + "  nAlignment=" + nAlignment
                        + "  nTextPosition=" + nTextPosition);
	    
		// The station must exist, print bar codes and not be rotated, and the busy test applies.
		nStationIndex = checkEntry(7 | CE_STATION | CE_STN_BARCODES | CE_STN_ROTATED | CE_BUSY, nStation);
		
		// Symbology support is asked of the model with message 119; with no model handler the
		// answer is false and the call fails with 106.
		if (!supportsBarCodeSymbology(nStationIndex, nSymbology))
		{
			throw new JposException(106, ptrResources.getString("BadParameter"));
		}
		
		if (!PrinterHelpers.isValidJavaPOSBCAlignment(nAlignment))
		{
			throw new JposException(106, ptrResources.getString("BadParameter"));
		}
		
		if (!PrinterHelpers.isValidJavaPOSBCTextPosition(nTextPosition))
		{
			throw new JposException(106, ptrResources.getString("BadParameter"));

		}
		
		// Handle Encoding based on supported encodings
		sData = handleEncoding(sData);
		
		
		boolean bAsyncRequest = bAsyncMode;
		NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
		AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncRequest, bAsyncRequest ? ++nOutputID : 0);
		NCRByteBuffer printBarCodeData = new NCRByteBuffer(128);
		// Message 105 holds both IDs, the station byte, the encoded data, then symbology, height,
		// width, alignment and text position; height and width are sent as given.
		printBarCodeData.addShortInteger((short) 105);
		printBarCodeData.addInteger(statusTracker.getRequestID());
		printBarCodeData.addInteger(printTracker.getRequestID());
		printBarCodeData.addByte(nStationIndex);
		printBarCodeData.addString(sData);
		printBarCodeData.addInteger(nSymbology);
		printBarCodeData.addInteger(nHeight);
		printBarCodeData.addInteger(nWidth);
		printBarCodeData.addInteger(nAlignment);
		printBarCodeData.addInteger(nTextPosition);
		
		doQueuedMessageTransmission(statusTracker, printTracker, printBarCodeData);
	    
		dcClient.trace(512, 1, gsClassName, methodName, (short) 0, false);
	}

	/**
	 * Returns pixel bytes from either a file or an in-memory bitmap, and stores the size value the
	 * loader computes in nSize[0]. The grayscale loader is used only when isGrayscaleSupported
	 * holds.
	 */
	public byte[] getImageData(byte nStation, String sFilename, byte[] pBitmap, int nBitmapType, int nWidth, int nAlignment, int[] nSize) throws JposException
	{
 		byte[] pImageBuffer = null;
	    
    		if (isGrayscaleSupported())
    		{
    			pImageBuffer = PrinterGrayScaleImage.getPixels(PrinterGrayScaleImage.loadImage(this, nStation, sFilename, pBitmap, nBitmapType, nWidth, nAlignment, nSize, ptrResources),ptrResources);
    		} else
    		{
    			pImageBuffer = PrinterImage.getPixels(PrinterImage.loadImage(this, nStation, sFilename, pBitmap, nBitmapType, nWidth, nAlignment, nSize, ptrResources),ptrResources);
       		}

		return pImageBuffer;
	}
	
    boolean isGrayscaleSupported()
    {
    	boolean bModelSupportsGreyScalePrinting = false;
    	
        // Both conditions are needed: the configured model number must equal this string, and
        // GSBitmapPrinting must have enabled grayscale.
        if (sModelNumber.equals("7199") && bgrayScalePrintingEnabled)
        {
        	bModelSupportsGreyScalePrinting = true;
        }
        return bModelSupportsGreyScalePrinting;
    }
    
	
	public void printBitmap(int nStation, String sFilename, int nWidth, int nAlignment) throws JposException
	{
	    byte nStationIndex = 0;

	    String methodName = "printBitmap";
	    dcClient.trace(256, 1, gsClassName, methodName, (short) 0, false,
	            "nStation=" + nStation +
	            "  sFilename=" + sFilename +
	            "  nWidth=" + nWidth +
	            "  nAlignment=" + nAlignment
	    );

		// The station must exist, support images and not be rotated, and the busy test applies.
		nStationIndex = checkEntry(7 | CE_STATION
				| CE_STN_GRAPHICS | CE_STN_ROTATED | CE_BUSY, nStation);
		
	    int nTranslatedWidth = PrinterHelpers.translateBitmapWidth(nWidth, ptrResources);
        
        int[] nSize = new int[1];
        // File path: no in-memory bitmap and type 0.
        byte[] pImageData = getImageData(nStationIndex, sFilename, null, 0, nTranslatedWidth, nAlignment, nSize);
	    
	    boolean bAsyncRequest = bAsyncMode;
        
	    //Send the image in blocks, the last block goes with the print request
	    int index = 0;
	    byte[] sNewString = new byte[MAX_PRINT_DATA_LIMIT];
	    byte[] pImageBuffer = pImageData;
	    int nLength = pImageBuffer.length;
	    
	    
	    // For example, 60,000 image bytes send two 25,000-byte messages 130, leaving pImageBuffer
	    // at 10,000 bytes for message 106. Exactly 25,000 bytes sends no chunk at all.
	    while (nLength >  MAX_PRINT_DATA_LIMIT)
	    {
	        System.arraycopy( pImageBuffer, index, sNewString, 0,  MAX_PRINT_DATA_LIMIT  );
            
	        // The remainder is copied into a fresh array on each pass, so index stays 0: the head
	        // of the current buffer is always the next chunk.
	        byte[] sNewString2 = new byte[nLength - MAX_PRINT_DATA_LIMIT];
	        System.arraycopy( pImageBuffer, MAX_PRINT_DATA_LIMIT, sNewString2, 0, sNewString2.length  );
            pImageBuffer = sNewString2;
            
            nLength = pImageBuffer.length;
            
    		NCRSDIntegerRequestTracker ncrSetBufferTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
    		NCRByteBuffer ncrSetBufferString = new NCRByteBuffer(128);
    		ncrSetBufferString.addShortInteger((short) 130);
    		ncrSetBufferString.addInteger(ncrSetBufferTracker.getRequestID());
    		ncrSetBufferString.addInteger(sNewString.length);
    		ncrSetBufferString.addData(sNewString);         
    		sendMessageToModel(ncrSetBufferString, ncrSetBufferTracker);
	    }
	    
		NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
		AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncRequest, bAsyncRequest ? ++nOutputID : 0);
		NCRByteBuffer printBitmapData = new NCRByteBuffer(18 + pImageData.length);

		printBitmapData.addShortInteger((short) 106);
		printBitmapData.addInteger(statusTracker.getRequestID());
		printBitmapData.addInteger(printTracker.getRequestID());
		printBitmapData.addInteger(nSize[0]);
		// The length field holds only the remaining bytes, not the whole image. nSize[0] comes
		// from the image loader.
		printBitmapData.addInteger(pImageBuffer.length);
		printBitmapData.addData(pImageBuffer);

		doQueuedMessageTransmission(statusTracker, printTracker, printBitmapData);

	    dcClient.trace(512, 1, gsClassName, methodName, (short) 0, false);
	}

	public void printImmediate(int nStation, String sData) throws JposException
	{
		byte nStationIndex = 0;
		
		String displayData = truncateDataCaptureString(sData);
		
	    String methodName = "printImmediate";
	    dcClient.trace(256, 1, gsClassName, methodName, (short) 0, false,
	            "nStation=" + nStation +
	            "  sData=" + displayData
	    );
	    
		// Without CE_BUSY, printImmediate passes checkEntry while other output is still pending.
		nStationIndex = checkEntry(7 | CE_STATION, nStation);
		
		// Handle Encoding based on supported encodings
		sData = handleEncoding(sData);

		int index = 0;
		int nLength = sData.length();
		
		while (nLength > MAX_PRINT_DATA_LIMIT)
		{
			String sNewString = sData.substring(index, MAX_PRINT_DATA_LIMIT);
			sData = sData.substring(MAX_PRINT_DATA_LIMIT);
			nLength = sData.length();
    		NCRSDIntegerRequestTracker ncrSetBufferTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
    		NCRByteBuffer ncrSetBufferString = new NCRByteBuffer(128);
    		ncrSetBufferString.addShortInteger((short) 126);
    		ncrSetBufferString.addInteger(ncrSetBufferTracker.getRequestID());
    		ncrSetBufferString.addString(sNewString);
    		sendMessageToModel(ncrSetBufferString, ncrSetBufferTracker);
		}
		
		NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
		// Never async and given no output ID, so the caller waits for completion whenever the
		// first phase succeeds, whatever AsyncMode says.
		AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), false, 0, false);
		NCRByteBuffer ncrPrintStringData = new NCRByteBuffer(128);
		ncrPrintStringData.addShortInteger((short) 107);
		ncrPrintStringData.addInteger(statusTracker.getRequestID());
		ncrPrintStringData.addInteger(printTracker.getRequestID());
		ncrPrintStringData.addByte(nStationIndex);
		ncrPrintStringData.addString(sData);
		
		doQueuedMessageTransmission(statusTracker, printTracker, ncrPrintStringData);

        dcClient.trace(512, 1, gsClassName, methodName, (short) 0, false);
	}

	public void printMemoryBitmap(int nStation, byte[] pBitmap, int nType, int nWidth, int nAlignment) throws JposException
	{
		byte nStationIndex = 0;
		nStationIndex = checkEntry(7 | CE_STATION | CE_STN_GRAPHICS | CE_STN_ROTATED | CE_BUSY, nStation);
	    
		// Types 1, 2 and 3 are accepted. Any other type, or a null bitmap, fails with 114 and
		// extended code 207.
		switch (nType)
		{
			case 1:
			case 2:
			case 3:
			{
				if (pBitmap == null)
				{
					throw new JposException(114, 207, ptrResources.getString("BadParameter")); 
				}
				
			    int nTranslatedWidth = PrinterHelpers.translateBitmapWidth(nWidth, ptrResources);

			    int[] nSize = new int[1];
				// Memory path: no filename, and the bitmap bytes and their type go to the loader.
				byte[] pImageData = getImageData(nStationIndex, null, pBitmap, nType, nTranslatedWidth, nAlignment, nSize);
				boolean bAsyncRequest = bAsyncMode;
			    
			    int index = 0;
			    byte[] sNewString = new byte[MAX_PRINT_DATA_LIMIT];
			    byte[] pImageBuffer = pImageData;
			    int nLength = pImageBuffer.length;
			    
			    while (nLength >  MAX_PRINT_DATA_LIMIT)
			    {
			    	System.arraycopy( pImageBuffer, index, sNewString, 0,  MAX_PRINT_DATA_LIMIT  );
			    	
	                byte[] sNewString2 = new byte[nLength - MAX_PRINT_DATA_LIMIT];
			    	System.arraycopy( pImageBuffer, MAX_PRINT_DATA_LIMIT, sNewString2, 0, sNewString2.length  );
			    	pImageBuffer = sNewString2;
			    	
			    	nLength = pImageBuffer.length;
			    	
		    		NCRSDIntegerRequestTracker ncrSetBufferTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
		    		NCRByteBuffer ncrSetBufferString = new NCRByteBuffer(128);
		    		ncrSetBufferString.addShortInteger((short) 130);
		    		ncrSetBufferString.addInteger(ncrSetBufferTracker.getRequestID());
		    		ncrSetBufferString.addInteger(sNewString.length);
		    		ncrSetBufferString.addData(sNewString);         
		    		sendMessageToModel(ncrSetBufferString, ncrSetBufferTracker);
			    }
			    
				NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
				AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncRequest, bAsyncRequest ? ++nOutputID : 0);
				NCRByteBuffer printMemoryBitmapData = new NCRByteBuffer(14 + pImageData.length);

				printMemoryBitmapData.addShortInteger((short) 106);
				printMemoryBitmapData.addInteger(statusTracker.getRequestID());
				printMemoryBitmapData.addInteger(printTracker.getRequestID());
				printMemoryBitmapData.addInteger(nSize[0]);
				printMemoryBitmapData.addInteger(pImageBuffer.length);
				printMemoryBitmapData.addData(pImageBuffer);

				
				doQueuedMessageTransmission(statusTracker, printTracker, printMemoryBitmapData);
				
			}
				break;
			default:
			{
				//fail with wrong parameter
				throw new JposException(114, 207, ptrResources.getString("BadParameter")); 
			}
		}
	}

	public void printNormal(int nStation, String sData) throws JposException
	{
	    String methodName = "printNormal";
		byte nStationIndex = 0;
		String displayData = truncateDataCaptureString(sData);
	    dcClient.trace(256, 1, gsClassName, methodName, (short) 0, false,
	            "nStation=" + nStation +
	            "  sData=" + displayData
	    );
		final int CE_NORMAL_PRINT = CE_STATION | CE_BUSY;
		// The station must exist and the busy test applies; unlike printBarCode and printBitmap,
		// rotation is not checked.
		nStationIndex = checkEntry(7 | CE_NORMAL_PRINT, nStation);
		
		// Handle Encoding based on supported encodings
		sData = handleEncoding(sData);
				
        boolean bAsyncRequest = bAsyncMode;
        
        int index = 0;
        long nLength = sData.length();
        String sNewString = "";
        // For example, 30,000 characters send one 25,000-character message 126 and put the last
        // 5,000 into message 108. Each chunk goes through sendMessageToModel, so a failed chunk
        // throws before the print message is built.
        while (nLength > MAX_PRINT_DATA_LIMIT)
        {
                sNewString = sData.substring(index, MAX_PRINT_DATA_LIMIT);
                sData = sData.substring(MAX_PRINT_DATA_LIMIT);
                nLength = sData.length();
        		NCRSDIntegerRequestTracker ncrSetBufferTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
        		NCRByteBuffer ncrSetBufferString = new NCRByteBuffer(128);
        		ncrSetBufferString.addShortInteger((short) 126);
        		ncrSetBufferString.addInteger(ncrSetBufferTracker.getRequestID());
        		ncrSetBufferString.addString(sNewString);
        		sendMessageToModel(ncrSetBufferString, ncrSetBufferTracker);
        }
        
		NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
		AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncRequest, bAsyncRequest ? ++nOutputID : 0);
		NCRByteBuffer printNormalData = new NCRByteBuffer(128);

		printNormalData.addShortInteger((short) 108);
		printNormalData.addInteger(statusTracker.getRequestID());
		printNormalData.addInteger(printTracker.getRequestID());
		printNormalData.addByte(nStationIndex);
		printNormalData.addString(sData);
		
		doQueuedMessageTransmission(statusTracker, printTracker, printNormalData); 

        dcClient.trace(512, 1, gsClassName, methodName, (short) 0, false);
	}

	public void printTwoNormal(int nStationFrom, String sDataFrom, String sDataTo) throws JposException
	{
		// After the entry checks each string prints on its station through printNormal, which encodes
		// it: the station named first (the lower for PTR_S_, the higher for PTR_TWO_) gets sDataFrom,
		// the other sDataTo, or sDataFrom again when sDataTo is empty.
		final int CE_TWO_NORMAL_PRINT = CE_STATION | CE_STN_SIDEWAYS | CE_BUSY;
		checkEntry(7 | CE_TWO_NORMAL_PRINT, nStationFrom);
		
		int nStations = nStationFrom & 7;
		// For example, station 6 sends sDataFrom to the receipt (lowest bit 2) and sDataTo to the
		// slip (6 - 2 = 4). 0x8006 masks to 6 too but takes the highest bit, so the slip gets
		// sDataFrom. A single station such as 2 prints once.
		int nFirst = ((nStationFrom & 0x8000) != 0) ? Integer.highestOneBit(nStations) : Integer.lowestOneBit(nStations);
		printNormal(nFirst, sDataFrom);
		if (nStations != nFirst)
		{
			printNormal(nStations - nFirst, "".equals(sDataTo) ? sDataFrom : sDataTo);
		}
	}

	public void rotatePrint(int nStation, int nRotation) throws JposException
	{
		byte nStationIndex = 0;
		
		//Check basic conformance to requirements and parameters, and translate the station into the service form if possible.
		nStationIndex = checkEntry(7 | CE_STATION | CE_BUSY, nStation);
		
		//Translate the rotation parameter into a bit if we can
		int nTranslatedRotation = PrinterHelpers.getRotationSupportMask(nRotation);

		//fail without sending a bad message if the input rotation was illegal
		if (nTranslatedRotation == 0)
		{
			throw new JposException(106, ptrResources.getString("BadParameter"));
		}
		
		// Property 10 holds the station's rotation, and 1 means unrotated, the same value
		// CE_STN_ROTATED tests. Resetting with 1 needs a rotated station and any other rotation
		// needs an unrotated one, so a second rotate before a reset fails with AlreadyRotated.
		int stationTextRotation = getNumericStationProperty(nStationIndex, (short) 10);
		
		if (nRotation == 1)
		{
			//Trying to reset the rotation
			if (stationTextRotation == 1)
			{
				//Attempt to cancel when not rotated
				throw new JposException(106, ptrResources.getString("NotRotated"));
			}
		}
		else
		{
			//Trying to rotate
			if (stationTextRotation != 1)
			{
				//Attempt to rotate when already rotated
				throw new JposException(106, ptrResources.getString("AlreadyRotated"));
			}
		}
		
		//if we do not support the rotation, fail gracefully
		if (!supportsTextRotation(nStationIndex, nTranslatedRotation))
		{
			throw new JposException(106, ptrResources.getString("RotationNotSupported"));
		}
		
		boolean bAsyncRequest = bAsyncMode;
		NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
		AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncRequest, bAsyncRequest ? ++nOutputID : 0);
		NCRByteBuffer rotatePrintData = new NCRByteBuffer(15);

		rotatePrintData.addShortInteger((short) 110);
		rotatePrintData.addInteger(statusTracker.getRequestID());
		rotatePrintData.addInteger(printTracker.getRequestID());
		rotatePrintData.addByte(nStationIndex);
		rotatePrintData.addInteger(nRotation);
		
		// Message 110 carries the original nRotation; the translated mask is used only for the
		// support query.
		doQueuedMessageTransmission(statusTracker, printTracker, rotatePrintData);
		
	}

	public void setBitmap(int nBitmapNumber, int nStation, String sFilename, int nWidth, int nAlignment) throws JposException
	{
		byte nStationIndex = 0;
	    
	    String methodName = "setBitmap";
	    dcClient.trace(256, 1, gsClassName, methodName, (short) 0, false,
	            "nBitmapNumber=" + nBitmapNumber +
	            "  nStation=" + nStation +
	            "  sFilename=" + sFilename +
	            "  nWidth=" + nWidth +
	            "  nAlignment=" + nAlignment
	    );
	    
		// Bitmap numbers 1 to 20 are checked before the entry checks, then stored zero-based: 1
		// becomes 0 and 20 becomes 19.
		if (nBitmapNumber < 1 || nBitmapNumber > 20)
		{
			throw new JposException(106, ptrResources.getString("BadParameter")); 
		}
		
	    int nTranslatedWidth = PrinterHelpers.translateBitmapWidth(nWidth, ptrResources);
		nStationIndex = checkEntry(7 | CE_STATION
				| CE_STN_GRAPHICS, nStation);

		nBitmapNumber--;

		NCRSDIntegerRequestTracker reqTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

		NCRByteBuffer setBitmapData = null;
		// A null or empty filename clears the slot: message 111 with size 0 and no image data.
		if (sFilename == null || sFilename.length() == 0)
		{
			// clear bitmap here
			setBitmapData = new NCRByteBuffer(15);
			setBitmapData.addShortInteger((short) 111);
			setBitmapData.addInteger(reqTracker.getRequestID());
			setBitmapData.addByte(nStationIndex);
			setBitmapData.addInteger(nBitmapNumber);
			setBitmapData.addInteger(0);
		}
		else
		{
		    int[] nSize = new int[1];
			byte[] pImageData = getImageData(nStationIndex, sFilename, null, 0, nTranslatedWidth, nAlignment, nSize);
			int index = 0;
		    byte[] sNewString = new byte[MAX_PRINT_DATA_LIMIT];
		    byte[] pImageBuffer = pImageData;
		    int nLength = pImageBuffer.length;
		    
		    while (nLength >  MAX_PRINT_DATA_LIMIT)
		    {
		    	System.arraycopy( pImageBuffer, index, sNewString, 0,  MAX_PRINT_DATA_LIMIT  );
                
		    	byte[] sNewString2 = new byte[nLength - MAX_PRINT_DATA_LIMIT];
		    	System.arraycopy( pImageBuffer, MAX_PRINT_DATA_LIMIT, sNewString2, 0, sNewString2.length  );
		    	pImageBuffer = sNewString2;
		    	
		    	nLength = pImageBuffer.length;
		    	
		    	NCRSDIntegerRequestTracker reqTracker1 = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
		    	NCRByteBuffer imageData = new NCRByteBuffer(128);
		    	imageData.addShortInteger((short) 130);
		    	imageData.addInteger(reqTracker1.getRequestID());
		    	imageData.addInteger(sNewString.length);
		    	imageData.addData(sNewString);
		    	sendMessageToModel(imageData, reqTracker1);
		    }
		    
		    
			setBitmapData = new NCRByteBuffer(15 + pImageData.length);
			setBitmapData.addShortInteger((short) 111);
			setBitmapData.addInteger(reqTracker.getRequestID());
			setBitmapData.addByte(nStationIndex);
			setBitmapData.addInteger(nBitmapNumber);
			setBitmapData.addInteger(nSize[0]);
			setBitmapData.addInteger(pImageBuffer.length);
			setBitmapData.addData(pImageBuffer);
		}
		// Single-phase: sendMessageToModel waits for the reply and throws on a failed status, and
		// no output ID is used even in async mode.
		sendMessageToModel(setBitmapData, reqTracker);

	    dcClient.trace(512, 1, gsClassName, methodName, (short) 0, false);
	}

	public void setLogo(int nLocation, String sData) throws JposException
	{
		boolean bAbove;
		checkEntry(7);
		
		// Encoding runs before the location check. 1 stores the logo above and 2 below; anything
		// else fails with 106.
		sData = handleEncoding(sData);
		
		if (nLocation == 1)
		{
			bAbove = true;
		}
		else if (nLocation == 2)
		{
			bAbove = false;
		}
		else
		{
			throw new JposException(106, ptrResources.getString("BadParameter"));
		}
		NCRSDIntegerRequestTracker reqTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
		NCRByteBuffer setLogoData = new NCRByteBuffer(6);
		setLogoData.addShortInteger((short) 112);
		setLogoData.addInteger(reqTracker.getRequestID());
		setLogoData.addBoolean(bAbove);
		setLogoData.addString(sData);
		sendMessageToModel(setLogoData, reqTracker);
	}

	public void transactionPrint(int nStation, int nControl) throws JposException
	{
		byte nStationIndex = 0;
		
    	boolean bTransaction = false;
    	// Control 11 starts and 12 ends transaction mode. The control is checked before
    	// checkEntry, so a bad control fails before any station test.
    	switch (nControl)
    	{
    		case 11:
    			bTransaction = true;
    			break;
    		case 12:
    			bTransaction = false;
    			break;
    		default:
    			throw new JposException(106, ptrResources.getString("BadParameter"));
    	}
    	
		final int CE_TPRINT = CE_STATION | CE_BUSY;
		nStationIndex = checkEntry(7 | CE_TPRINT, nStation);
	
    	if (!ptrInfo.getCapTransaction())
    	{
    		throw new JposException(106, ptrResources.getString("TransactionsNotSupported"));
    	}
    	
		boolean bAsyncRequest = bAsyncMode;
		NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
		AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncRequest, bAsyncRequest ? ++nOutputID : 0);
		NCRByteBuffer transactionPrintData = new NCRByteBuffer(12);
		
		transactionPrintData.addShortInteger((short) 115);
		transactionPrintData.addInteger(statusTracker.getRequestID());
		transactionPrintData.addInteger(printTracker.getRequestID());

		transactionPrintData.addByte(nStationIndex);

		transactionPrintData.addBoolean(bTransaction);

		doQueuedMessageTransmission(statusTracker, printTracker, transactionPrintData);
	}

	public void validateData(int nStation, String sData) throws JposException
	{
		byte nStationIndex = 0;
		String displayData = truncateDataCaptureString(sData);
		
	    String methodName = "validateData";
	    dcClient.trace(256, 1, gsClassName, methodName, (short) 0, false,
	            "nStation=" + nStation +
	            "  sData=" + displayData
	    );
	    
		nStationIndex = checkEntry(7 | CE_STATION, nStation);
		
		
		// Handle Encoding based on supported encodings
		sData = handleEncoding(sData);
		
		// Single-phase message 116: a failed model status comes back as the exception from
		// sendMessageToModel, otherwise the data is accepted.
		NCRSDIntegerRequestTracker reqTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
		NCRByteBuffer validateData = new NCRByteBuffer(128);
		validateData.addShortInteger((short) 116);
		validateData.addInteger(reqTracker.getRequestID());
		validateData.addByte(nStationIndex);
		validateData.addString(sData);
		sendMessageToModel(validateData, reqTracker);

        dcClient.trace(512, 1, gsClassName, methodName, (short) 0, false);
	}

	public void clearPrintArea() throws JposException
	{
		throw new JposException(106, null, null);
	}

	public void compareFirmwareVersion(String fileName, int[] result)
			throws JposException
	{
		throw new JposException(106, null, null);
	}

	public void pageModePrint(int nControl) throws JposException {
		
	    String methodName = "PageModePrint";
	    dcClient.trace(256, 1, gsClassName, methodName, (short) 0, false,
	            "nControl=" + nControl
	    );
	    
		checkEntry(7);
		
		boolean bAsyncRequest = bAsyncMode;
		NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
		AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncRequest, bAsyncRequest ? ++nOutputID : 0);
		NCRByteBuffer pageModePrintData = new NCRByteBuffer(14);
        
		pageModePrintData.addShortInteger((short) 125);
		pageModePrintData.addInteger(statusTracker.getRequestID());
		pageModePrintData.addInteger(printTracker.getRequestID());
		// nControl is sent unchecked, so the model decides whether it is valid.
		pageModePrintData.addInteger(nControl);
		
		doQueuedMessageTransmission(statusTracker, printTracker, pageModePrintData);
		
        dcClient.trace(512, 1, gsClassName, methodName, (short) 0, false);
	}

	public void updateFirmware(String fileName) throws JposException
	{
		throw new JposException(106, null, null);
	}

	public void drawRuledLine(int nStation, String sPositionList, int nLineDirection, int nLineStyle, int nLineWidth, int nLineColor) throws JposException
	{
		checkEntry(7);
		
		throw new JposException(106, null, null);
	}
	
	
	//private methods
	
	/**
	 * Invokes checkEntry in the base class and performs additional specific entry checks for a POSPrinter device.
	 * @param nFlags the flags to customize the specific entry checks to be applied
	 * @param nStation the station to be used in the entry checks.  This should be specified using the JavaPOS station constants.
	 * @return the internally used station code for the specified station, or -1 if the station was not checked.
	 * @throws JposException if a specified entry check fails.
	 */
	protected byte checkEntry(int nFlags, int nStation) throws JposException
	{
		// Stays -1 when CE_STATION is not set, and the byte cast then returns -1. The CE_STN_*
		// checks index station info with this code, and every call in this class combines them
		// with CE_STATION.
		int nStationCode = -1;
		
		//Perform the basic entry checks
		super.checkEntry(nFlags);
		
		//Check the station ID
    	if ((nFlags & CE_STATION) != 0)
    	{
    		// JavaPOS station to station byte: 1 to 0, 2 to 1, 4 to 2. The pairs 3, 5 and 6, and
    		// their two-print forms 0x8003, 0x8005 and 0x8006, map to 3, 4 and 5.
    		switch (nStation)
    		{
    		case 1: nStationCode = 0; break;
    		case 2: nStationCode = 1; break;
    		case 3:
    		case 32771: nStationCode = 3; break;
    		case 4: nStationCode = 2; break;
    		case 5:
    		case 32773: nStationCode = 4; break;
    		case 6:
    		case 32774: nStationCode = 5; break;
    		default:
    			throw new JposException(106, ptrResources.getString("BadParameter"));
    		}
    		
    		// Codes below 3 are single stations and must be present. Codes 3 to 5 are pairs and
    		// need the matching concurrent capability; for example 32771 maps to 3 and needs
    		// getCapConcurrentJrnRec.
    		if (nStationCode < 3)
    		{
    			if (!ptrInfo.isStationPresent((byte) nStationCode))
    			{
    				throw new JposException(106, ptrResources.getString("NoStation"));
    			}
    		}
    		else
    		{
    			boolean bFail = true;
    			if (nStationCode == 3)
    			{
    				bFail = !ptrInfo.getCapConcurrentJrnRec();
    			}
    			else if (nStationCode == 4)
    			{
    				bFail = !ptrInfo.getCapConcurrentJrnSlp();
    			}
    			else if (nStationCode == 5)
    			{
    				bFail = !ptrInfo.getCapConcurrentRecSlp();
    			}
    			
    			if (bFail)
    			{
    				throw new JposException(106, ptrResources.getString("BadDualStation"));
    			}
    		}
    	}
    	
    	if ((nFlags & CE_BUSY) != 0)
    	{
    		//Check for pending requests if in Sync mode
    		if (!bAsyncMode && !modelProxy.isTrackingListEmpty())
    		{
    			// Busy is reported only when every condition holds: sync mode, trackers
    			// outstanding, at least 200 ms since the last sync error clear, state not 4
    			// (error), and either no station or station property 11 equal to 0.
    			if (System.currentTimeMillis() - nLastSyncErrorEventCompleteTime >= ERROR_COMPLETE_TOLERANCE && nState != 4 && (nStationCode == -1 || getNumericStationProperty((byte) nStationCode, (short) 11) == 0))
    			{
	    			throw new JposException(113, ptrResources.getString("Busy"));
    			}
    		}
    	}
    	
    	//Check for graphics support
    	if ((nFlags & CE_STN_GRAPHICS) != 0)
    	{
    		if (!ptrInfo.getStationInfo((byte) nStationCode).getCapImages())
    		{
    			throw new JposException(106, ptrResources.getString("NoGraphics"));
    		}
    	}
  		
    	//Check for BarCode support
    	if ((nFlags & CE_STN_BARCODES) != 0)
    	{
    		if (!ptrInfo.getStationInfo((byte) nStationCode).getCapBarCodes())
    		{
    			throw new JposException(106, ptrResources.getString("NoBarCodes"));
    		}
    	}

    	//Check that the station is not currently rotated
    	if ((nFlags & CE_STN_ROTATED) != 0)
    	{
    		// 1 is the unrotated value; a rotated station rejects cuts, bar codes and graphics.
    		if (getNumericStationProperty((byte) nStationCode, (short) 10) != 1)
    		{
    			throw new JposException(106, ptrResources.getString("NoRotation"));
    		}
    	}
    	
    	if ((nFlags & CE_STN_SIDEWAYS) != 0)
    	{
    		int nCurrentRotation = getNumericStationProperty((byte) nStationCode, (short) 10);
    		// Sideways printing allows only an unrotated station (1) or rotation 259.
    		if (nCurrentRotation != 1 && nCurrentRotation != 259)
    		{
    			throw new JposException(106, ptrResources.getString("NoSideways"));
    		}
    	}
		
		return (byte) nStationCode;
	}
	
	public String getDeviceCategory()
	{
		return DEVICE_CATEGORY;
	}

	//The current device major and minor protocol versions for this device type.
	protected byte getDeviceSpecificProtocolMajorVersion()
	{
		return 1;
	}

	protected byte getDeviceSpecificProtocolMinorVersion()
	{
		return 0;
	}
	
	protected String getModelLayerInterface()
	{
		return "ANCRPOSPrinterModel";
	}
	
	protected void processDeviceSpecificMessage(short nMsg, NCRByteBuffer buffer, int[] nTotalBytes, ANCRSDBaseConnectionHandler source)
	{
		// Types 600 to 602 are plain replies, 603 and 604 carry static and CCL property data, and
		// 1100 to 1104 are status, completion, error, kiosk and paper-type notifications. Any
		// other type is ignored.
		switch (nMsg)
		{
		case 600:
		case 601:
		case 602:
			handleResponse(buffer, nTotalBytes);
			break;
		case 603:
			handleStaticPropertiesResponse(buffer, nTotalBytes);
			break;
		case 604:
		    handleCCLPropertiesResponse(buffer, nTotalBytes);
		    break;
		case 1100:
			handleStatusChanged(buffer, nTotalBytes);
			break;
		case 1101:
			handleRequestComplete(buffer, nTotalBytes);
			break;
		case 1102:
			handleErrorEvent(buffer, nTotalBytes);
			break; 	
		case 1103:
			handleKioskStatusChanged(buffer, nTotalBytes);
			break;
        case 1104:
           handle2STPaperTypeChangeEvent(buffer, nTotalBytes);
            break;
		}
	}
	
	protected void resetProperties(int nResetMode)
	{
		// The base reset runs first. Mode 3 also resets the open-level properties and then falls
		// into mode 1, which clears the paper and cover flags and the enable-time cache; other
		// modes do only the base reset.
		super.resetProperties(nResetMode);
		switch (nResetMode)
		{
			case 3:
				bAsyncMode = false;
				bFlagWhenIdle = false;
				nErrorLevel = 1;
				nErrorStation = 0;
				sErrorString = "";
				nOutputID = 0;
				nKioskCabinetDoorState = 1048578;
				nPresenterPaperState = 2097154;
				nChutePaperState = 4194306;
				nPresenterOrientation = 8388610;
				ptrInfo.flushOpenCachedValues();
				//No break, fall through
				
			case 1:
				bCoverOpen = false;
				bJrnEmpty = false;
				bJrnNearEnd = false;
				bRecEmpty = false;
				bRecNearEnd = false;
				bSlpEmpty = false;
				bSlpNearEnd = false;
				
				//Flush enabled cached values
				ptrInfo.flushEnableCachedValues();
				break;
		}
	}
	
	protected int translateModelStation(int nModelStation)
	{
		int nResult = 0;
		
		String methodName = "TranslateModelStation";
		    
		// Inverse of checkEntry for single stations: 0 to 1, 1 to 2, 2 to 4. Any other value is
		// traced and reported as 2 (receipt).
		switch (nModelStation)
		{
		case 0: nResult = 1; break;
		case 1: nResult = 2; break;
		case 2: nResult = 4; break;
		default:
            dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
                                 "Model station " + nModelStation + " is invalid, translating to PTR_S_RECEIPT");
            nResult = 2;
		}
		
		return nResult;
	}
	
	protected void translateStatusAndThowException(int nStatus, Exception ex) throws JposException
	{
		int nErrorCode = nStatus;
		
		//resolve bad status to error code and localized error string via rcMap
		if (nErrorCode >= 200)
		{
			// Codes of 200 and above are model statuses looked up in rcMap, whose rows give the
			// JposException code, extended code (-1 when none), error level and resource key. For
			// example, 211 becomes 114 with extended code 203 and the ReceiptEmpty text. Lower
			// codes go to the base class.
			RCMapEntry rcEntry = rcMap.lookupRC(nErrorCode);
			throw new JposException(rcEntry.getErrorCode(), rcEntry.getErrorCodeExtended(), ptrResources.getString(rcEntry.getResourceID()), ex);
		}
		else
		{
			super.translateStatusAndThowException(nStatus, ex);
		}
	}
	
	//Messaging
	int getNextModelMessageRequestID()
	{
		return modelProxy.getNextRequestID();
	}
	
	boolean isEnabled()
	{
		return bDeviceEnabled;
	}
	
	boolean isOpened()
	{
		return bOpened;
	}
	
	/**
	 * Single-phase send: waits for the clear-error gate, transmits, waits on the tracker, then
	 * translates the reply status. A transport failure or a missing model handler is reported as
	 * 111.
	 */
	void sendMessageToModel(NCRByteBuffer buffer, NCRSDIntegerRequestTracker tracker) throws JposException
	{
		if (modelHandler != null)
		{
			try 
			{
				noErrorResponsePendingEvent.waitEvent(-1L);
				modelProxy.transmitMessage(modelHandler, buffer, tracker, false);
				
				//Will throw the correct exception if the response is failed
				translateStatusAndThowException(tracker.getResponse());
			}
			catch (NCRSDException ex)
			{
				throw new JposException(111, strResources.getString("CommunicationsFailure"), ex);
			}
		}
		else
		{
			throw new JposException(111, strResources.getString("CommunicationsFailure"));
		}
	}
	
	/**
	 * Sets ErrorLevel, ErrorString and ErrorStation before the base class delivers the event, so
	 * listeners can read them, then puts level and string back. The station keeps its value, but
	 * getErrorStation refuses it once the level is 1 again.
	 */
	public void fireErrorEvent(JavaPOSErrorEvent event)
	{
		//Read the provided extra data and translate it, if it exists
		ExtraErrorEventData extendedData  = (ExtraErrorEventData)event.getAssociatedData();
		
		//Set the properties indicating the current error state
		if (extendedData != null)
		{
			nErrorLevel = extendedData.getLevel();
			sErrorString = extendedData.getDescription();
			nErrorStation = translateModelStation(extendedData.getStation());
		}
		else
		{
			//Set level and station (leaving description as empty string) to indicate it wasn't reported
			nErrorLevel = 2;
			// Without extra data, level 2 and station 2 are reported with an empty description.
			nErrorStation = 2;
			sErrorString = new String();
		}
		
		//Fire the events (sync or async), with error state indicating correctly
		super.fireErrorEvent(event);
		
		//Reset the properties again to indicate no error at this point
		nErrorLevel = 1;
		sErrorString = new String();
		
		//0 tells the model the output was cleared, 1 that it is retried
		int nRetry = (event.getErrorResponse() == 12) ? 0 : 1;
		
		// A clear (response 12) drops queued error events and all trackers and releases a sender
		// stuck in phase one. A retry puts the failed request's tracker back so its next
		// completion or error is matched again. Either way the state returns to 2 (idle).
		if (event.getErrorResponse() == 12)
		{
			//Remove the events from the queue
			eventManager.removeOutputErrorEvents();
			
			nState = 2;
			
			//Check if flag when idle needs to be sent
			if (bFlagWhenIdle)
			{
				eventManager.enqueueEvent(new JavaPOSStatusUpdateEvent(1001));
				bFlagWhenIdle = false;
			}
			
			//Remove all trackers from the list, including the tracker related with this status message
			modelProxy.removeAllTrackers();
			
			//Manually release the phase one tracker if it hasn't been released already
			if (inProgressPhase1Tracker != null)
			{
				inProgressPhase1Tracker.getResponseReceivedEvent().setEvent();
			}
		}
		else
		{
			//Add the tracker back to the tracker list for retry handling
			modelProxy.trackRequest(extendedData.getRequestTracker());
			
			nState = 2;
		}
		
		//Send the clear error message to the model
		NCRSDIntegerRequestTracker statusTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
		// Message 117 is 2 + 4 + 4 = 10 bytes and carries 0 for clear or 1 for retry. It is sent 1
		// ms later on the timer thread, so this callback does not block on the transmission.
		MessageTransmissionTimerTask timerTask = new MessageTransmissionTimerTask(10, statusTracker, modelHandler, null);

		NCRByteBuffer message = timerTask.getMessage();
		message.addShortInteger((short) 117);
		message.addInteger(statusTracker.getRequestID());
		message.addInteger(nRetry);
		messageTimer.schedule(timerTask, 1L);
	}

	
	/**Performs the processing of a standard request/response message exchange, and includes the processing of possible request complete asynchronous race condition.
	 * 
	 * @param phaseTracker the tracker for the first phase of the request message exchange
	 * @param requestCompleteTracker the tracker for the second phase of the request message exchange
	 * @param message the message data to be transmitted
	 * @return boolean indicating whether the first phase response indicated success
	 * @throws JposException for communication failures, a failed first phase status, or a failed synchronous request.
	 */
	private boolean doQueuedMessageTransmission(NCRSDStatusBooleanRequestTracker phaseTracker, AsyncStatusRequestTracker requestCompleteTracker, NCRByteBuffer message) throws JposException
	{
		// Returns false without throwing when there is no model handler: the status stays 0, and
		// nothing is tracked or sent.
		boolean bRetVal = false;
		int nStatus = 0;
		
		if (modelHandler != null)
		{
			// The completion tracker is listed before the request goes out, so a completion that
			// arrives before transmitMessage returns still finds its tracker.
			modelProxy.trackRequest(requestCompleteTracker);
			try
			{
				// Published so that a clear in fireErrorEvent can release this phase-one wait.
				inProgressPhase1Tracker = phaseTracker;
				
				//If there is an in-progress request wait for it to clear
				//prior to routing this request
				noErrorResponsePendingEvent.waitEvent(-1L);
				
				modelProxy.transmitMessage(modelHandler, message, phaseTracker, false);
				inProgressPhase1Tracker = null;
				// A nonzero status means the model rejected the request with a code; the boolean
				// response tells whether it was accepted.
				nStatus = phaseTracker.getStatus();
				bRetVal = phaseTracker.getResponse();
			}
			catch (NCRSDException ex)
			{
			    // On a transport failure the completion tracker is withdrawn, so it no longer
			    // counts in getState or the busy test.
			    modelProxy.removeTracker(requestCompleteTracker.getRequestID());
			    
				throw new JposException(111, strResources.getString("CommunicationsFailure"), ex);
			}
			
			if (!bRetVal)
			{
				//Remove the tracked request complete request from the list, result failed
				modelProxy.removeTracker(requestCompleteTracker.getRequestID());
				
				if (requestCompleteTracker.isAsyncRequest())
				{
					// A rejected async request gives back its output ID. For example, after ID 5 a
					// rejected call takes 6 and returns it, so the next accepted call gets 6
					// again.
					nOutputID--; //Restore the output ID so it can be reused
				}
			}
		}
		
		//If we have a failed first phase code throw that error immediately
		if (nStatus != 0)
		{
			// A failed first-phase status is thrown before any wait.
			translateStatusAndThowException(nStatus);
		}
		//If this is a sync request wait for the outcome
		else if (!requestCompleteTracker.isAsyncRequest() && bRetVal)
		{
			// Sync and accepted: block until the completion, an error or clearOutput.
			waitForAsyncRequest(requestCompleteTracker);			
		}
		
		return bRetVal;
	}
		
	/**
	 * Two-phase slip exchange with its own wait instead of doQueuedMessageTransmission. It needs a
	 * timeout, and it returns only after the completion in both sync and async mode.
	 */
	private void doSlipAction(int slipAction, int timeout) throws JposException
	{
		checkEntry(7 | CE_STATION | CE_BUSY, 4);
		
		if (modelHandler != null)
		{
			NCRSDIntegerRequestTracker slipActionTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
			NCRSDIntegerRequestTracker slipActionCompleteTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
			NCRByteBuffer slipActionData = new NCRByteBuffer(18);
			slipActionData.addShortInteger((short) 104);
			slipActionData.addInteger(slipActionTracker.getRequestID());
			slipActionData.addInteger(slipActionCompleteTracker.getRequestID());
			slipActionData.addInteger(slipAction);
			slipActionData.addInteger(timeout);
			
			int nResponseCode = 0;
			
			//Track the second phase of the request
			modelProxy.trackRequest(slipActionCompleteTracker);
			
			try 
			{
				noErrorResponsePendingEvent.waitEvent(-1L);
				
				//Request must complete successfully
				modelProxy.transmitMessage(modelHandler, slipActionData, slipActionTracker, false);
				nResponseCode = slipActionTracker.getResponse();
			}
			catch (NCRSDException ex)
			{
			    modelProxy.removeTracker(slipActionCompleteTracker.getRequestID());
			    
				throw new JposException(111, strResources.getString("CommunicationsFailure"), ex);
			}
			
			if (nResponseCode == 0)
			{
				//Wait based on supplied timeout, extended by the slip settle time for begin insertion/removal
				int nActualTimeout = -1;
				// For example, beginInsertion(1000) with the default settle time of 500 waits
				// max(1000, 500) + 500 = 1500 ms, and beginRemoval(100) waits max(100, 500) + 2000
				// = 2500 ms. End and flip actions add nothing, so 7000 stays 7000, and -1 is
				// passed on unchanged, as in the other unlimited waits.
				if (timeout != -1)
				{
					int settleTime = 0;
					int nAdditionalTime = 0;
					if (slipAction == 0)
					{
						settleTime = nSlipInSettleTime;
						nAdditionalTime = SLIP_INSERTION_FIXED_TIME;
					}else if (slipAction == 2)
					{
						 settleTime = nSlipOutSettleTime;
						 nAdditionalTime = SLIP_REMOVAL_FIXED_TIME;
					}
					nActualTimeout = Math.max(timeout , settleTime) + nAdditionalTime;
				}
				if (slipActionCompleteTracker.getResponseReceivedEvent().waitEvent(nActualTimeout))
				{
					nResponseCode = slipActionCompleteTracker.getResponse();
				}
				else
				{
					//Timed out
					nResponseCode = 112;
					// On timeout the tracker is dropped and code 112 is translated, so a
					// completion that arrives later finds no tracker.
					modelProxy.removeTracker(slipActionCompleteTracker.getRequestID());
				}
				translateStatusAndThowException(nResponseCode);
			}
			else
			{
				// First phase failed: drop the completion tracker and throw that code.
				modelProxy.removeTracker(slipActionCompleteTracker.getRequestID());
				translateStatusAndThowException(nResponseCode);
			}
		}
	}
	
	/**
	 * Sends message 123 with only the two request IDs (10 bytes); in async mode it takes an output
	 * ID like the print calls.
	 */
	private void ejectReceipt() throws JposException
	{
		String methodName = "EjectReceipt";
        dcClient.trace(256, 1, gsClassName, methodName, (short) 0, false);

        boolean bAsyncRequest = bAsyncMode;
        NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
        AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncRequest, bAsyncRequest ? ++nOutputID : 0);
        NCRByteBuffer cutPapereceipt = new NCRByteBuffer(10);
        cutPapereceipt.addShortInteger((short) 123);
        cutPapereceipt.addInteger(statusTracker.getRequestID());
        cutPapereceipt.addInteger(printTracker.getRequestID());
        doQueuedMessageTransmission(statusTracker, printTracker, cutPapereceipt);
        dcClient.trace(512, 1, gsClassName, methodName, (short) 0, false, "Successful");
	}
	private int getNumericStationProperty(byte nStation, short nProperty) throws JposException
	{
		// Returns 0 without asking when there is no model handler. A nonzero reply status is
		// reported as 111 with the ModelGetPropertyFailed text.
		int nRetVal = 0;
		NCRSDStatusIntegerRequestTracker reqTracker = null;
		if (modelHandler != null)
		{
		    reqTracker  = new NCRSDStatusIntegerRequestTracker(modelProxy.getNextRequestID());
			NCRByteBuffer getStationProperty = new NCRByteBuffer(9);
			getStationProperty.addShortInteger((short) 100);
			getStationProperty.addInteger(reqTracker.getRequestID());
			getStationProperty.addByte(nStation);
			getStationProperty.addShortInteger(nProperty);
			
			try
			{
				modelProxy.transmitMessage(modelHandler, getStationProperty, reqTracker, false);
				if (reqTracker.getStatus() == 0)
				{
					nRetVal = reqTracker.getResponse();
				}
				else
				{
					throw new JposException(111, strResources.getString("ModelGetPropertyFailed"));
				}
			}
			catch (NCRSDException ex)
			{
				throw new JposException(111, strResources.getString("CommunicationsFailure"), ex);
			}
		}
		
		return nRetVal;
	}
	
	/**
	 * Handles the error message for a two-phase request. The tracker is removed by request ID, and
	 * a message with no matching tracker is dropped. Async requests become queued error events,
	 * while sync callers are released to read the error from the tracker. Every failure inside is
	 * swallowed.
	 */
	private void handleErrorEvent(NCRByteBuffer message, int[] nMessageLength)
	{
		try
		{
			int nRequestID = message.getInteger(nMessageLength);
			
			AsyncStatusRequestTracker tracker = null;

			try
			{
				tracker = (AsyncStatusRequestTracker)modelProxy.removeTracker(nRequestID);
			}
			catch (Throwable t)
			{
				//Log the error
			}
			
			if (tracker == null)
			{
				return;
			}
				
			tracker.parseResponse(message, nMessageLength);
			
			//Read the printer station
			int nModuleStatus = message.getInteger(nMessageLength);
			
			//If the error has already been delivered to sync caller just set an event
			if (tracker.isAsyncRequest())
			{
				// The model status picks the rcMap row. The state goes to 4, and the event is
				// queued with locus 1 (output) and default response 11 (retry), carrying the
				// station and the tracker for fireErrorEvent.
				RCMapEntry rcEntry = rcMap.lookupRC(tracker.getResponse());
				
				nState = 4;
				
				ExtraErrorEventData extraErrorEventData = new ExtraErrorEventData(rcEntry.getErrorLevel(), nModuleStatus, ptrResources.getString(rcEntry.getResourceID()), tracker);
				
				JavaPOSErrorEvent errorEvent = new JavaPOSErrorEvent(rcEntry.getErrorCode(), rcEntry.getErrorCodeExtended(), 1, 11, extraErrorEventData);
				eventManager.enqueueErrorEvent(errorEvent);	
			}
			else
			{
				// Sync requests that need it get an automatic clear. The gate is reset so new
				// sends wait, and the timer task sends message 117 with 0 and then sets the gate
				// again.
				if (tracker.getRequiresClearError())
				{
					//Reset the event so we can acquire the waiting tracker
					noErrorResponsePendingEvent.resetEvent();
					
					//Send the clear error message to the model so only one event is received in retry progress
					NCRSDIntegerRequestTracker statusTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
					MessageTransmissionTimerTask timerTask = new MessageTransmissionTimerTask(10, statusTracker, modelHandler, noErrorResponsePendingEvent);

					NCRByteBuffer clearMessage = timerTask.getMessage();
					clearMessage.addShortInteger((short) 117);
					clearMessage.addInteger(statusTracker.getRequestID());
					clearMessage.addInteger(0);
					messageTimer.schedule(timerTask, 1L);
					
					// Starts the ERROR_COMPLETE_TOLERANCE window checked by checkEntry.
					nLastSyncErrorEventCompleteTime = System.currentTimeMillis();
				}
				
				//Set the tracker to release the paused caller
				tracker.getResponseReceivedEvent().setEvent();	
			}
		}
		catch (Throwable t)
		{
			//Log the error
		}
	}
	
	private void handleResponse(NCRByteBuffer message, int[] nMessageLength)
	{
		int nRequestID = message.getInteger(nMessageLength);
		
		// Matches a plain reply to its tracker and removes it; a reply whose ID is not tracked is
		// ignored.
		NCRSDRequestTracker tracker = modelProxy.removeTracker(nRequestID);
		if (tracker != null)
		{
			//The out/in request response also carries the received byte count and raw data
			if (nRequestID == nOutINReqID){
				
				  // The out/in reply carries a short, the received byte count and the raw string
				  // before the normal response fields. If reading the string fails, the waiter is
				  // released early and parsing still continues.
				  message.getShortInteger(nMessageLength);
		
				  nOutINnBytesReceived = message.getInteger(nMessageLength);  
			     try{		     	  
			    	 sRawOutIn = message.getString(nMessageLength);
			        }catch(IndexOutOfBoundsException iobe){
			         	tracker.getResponseReceivedEvent().setEvent();
			        }
			        catch( IllegalArgumentException e)
			        {
			        	tracker.getResponseReceivedEvent().setEvent();
			        }
			        catch( Exception e)	        
			        {
			        	tracker.getResponseReceivedEvent().setEvent();
			        }
			}			
			try
			{
				// A parse failure still sets the response event, so the sender is not left
				// waiting.
				tracker.parseResponse(message, nMessageLength);
			} catch(Exception e)
			{
				tracker.getResponseReceivedEvent().setEvent();
				return;				
			}		
			tracker.getResponseReceivedEvent().setEvent();
		}
	}
	/**
	 * Parses the data into ptrCCLInfo only on a zero response; the waiter is released on both the
	 * success and the exception path.
	 */
	private void handleCCLPropertiesResponse(NCRByteBuffer message, int[] nMessageLength)
	{
        int nRequestID = message.getInteger(nMessageLength);
        NCRSDIntegerRequestTracker tracker = (NCRSDIntegerRequestTracker)modelProxy.removeTracker(nRequestID);
        if(tracker != null)
        {
        	try{

            tracker.parseResponse(message, nMessageLength);
            if(tracker.getResponse() == 0)
            {
                ptrCCLInfo.parseData(message, nMessageLength, sModelNumber);
            }
            tracker.getResponseReceivedEvent().setEvent();
	             } catch(Exception e)
        		  {

	            	 tracker.getResponseReceivedEvent().setEvent();
        		  }

        }
	}
	private void handleStaticPropertiesResponse(NCRByteBuffer message, int[] nMessageLength)
	{
		int nRequestID = message.getInteger(nMessageLength);
		NCRSDIntegerRequestTracker tracker = (NCRSDIntegerRequestTracker)modelProxy.removeTracker(nRequestID);
		if (tracker != null)
		{
			 	try{

				tracker.parseResponse(message, nMessageLength);
			// ptrInfo, which backs the capability getters, is filled only on a zero response; the
			// waiter is released either way.
			if (tracker.getResponse() == 0)
			{
				ptrInfo.parseData(message, nMessageLength);
			}
			tracker.getResponseReceivedEvent().setEvent();
	        } catch(Exception e)
        		  {
	            	 tracker.getResponseReceivedEvent().setEvent();
        		  }
		}
	}
	
	/**
	 * Completion of a two-phase request. Async trackers yield an output-complete event with their
	 * output ID, and no thread waits on them. Every other tracker has its response event set,
	 * which releases waitForAsyncRequest or doSlipAction.
	 */
	private void handleRequestComplete(NCRByteBuffer message, int[] nMessageLength)
	{
		try
		{
			int nRequestID = message.getInteger(nMessageLength);
			NCRSDRequestTracker tracker = modelProxy.removeTracker(nRequestID);
			
			// Checked after this tracker is removed, so the last completion sees an empty list and
			// can fire the idle event.
			boolean bNoMoreTrackers = modelProxy.isTrackingListEmpty();
			if (tracker != null)
			{
				boolean bTrackerSetEvent = false;
				tracker.parseResponse(message, nMessageLength);
				if (tracker instanceof AsyncStatusRequestTracker)
				{
					
					AsyncStatusRequestTracker asyncTracker = (AsyncStatusRequestTracker)tracker;
					if (asyncTracker.isAsyncRequest())
					{
			            eventManager.enqueueEvent(new JavaPOSOutputCompleteEvent(asyncTracker.getOutputID()));
			            
			            if (bNoMoreTrackers)
			            {
			                if (bFlagWhenIdle == true)
			                {
			                    eventManager.enqueueEvent(new JavaPOSStatusUpdateEvent(1001));
			                    bFlagWhenIdle = false;
			                }
			            }
			            bTrackerSetEvent = true; 
					}
				}
				
				if (!bTrackerSetEvent)
				{
			        tracker.getResponseReceivedEvent().setEvent();
				}
			}
		}
		catch (Throwable t)
		{
			//Log the error
		}
	}
	
	private void handleStatusChanged(NCRByteBuffer message, int[] nMessageLength)
	{
		try
		{
			int nStatus = message.getInteger(nMessageLength);
			
			int nCode = -1;
			
			// Statuses 1 to 8 set the cover and paper flags and choose the status event code, and
			// empty implies near end; for example 5 sets both receipt flags and queues 24. Unknown
			// values change nothing and queue nothing.
			switch (nStatus)
			{
			case 1:	//cover open
				nCode = 11;
				bCoverOpen = true;
				break;
			case 2:	//cover closed
				nCode = 12;
				bCoverOpen = false;
				break;
			case 3:	//receipt paper ok
				nCode = 26;
				bRecNearEnd = false;
				bRecEmpty = false;
				break;
			case 4:	//receipt near end
				nCode = 25;
				bRecNearEnd = true;
				bRecEmpty = false;
				break;
			case 5:	//receipt empty
				nCode = 24;
				bRecNearEnd = true;
				bRecEmpty = true;
				break;
			case 6:	//slip paper ok
				nCode = 29;
				bSlpNearEnd = false;
				bSlpEmpty = false;
				break;
			case 7:	//slip near end
				nCode = 28;
				bSlpNearEnd = true;
				bSlpEmpty = false;
				break;
			case 8:	//slip empty
				nCode = 27;
				bSlpNearEnd = true;
				bSlpEmpty = true;
				break;
			}
			
			if (nCode != -1)
			{
				eventManager.enqueueEvent(new JavaPOSStatusUpdateEvent(nCode), bEnableInProgress);
			}
			
		}
		catch (Throwable t)
		{
			//Log the error
		}
	}
	
	private void handleKioskStatusChanged(NCRByteBuffer message, int[] nMessageLength)
	{
        String methodName = "handleKioskStatusChanged";
        dcClient.trace(256, 1, gsClassName, methodName, (short) 0, false);
	    int nKioskStatus = message.getInteger(nMessageLength);
	    int nCode = -1;
        String sData = "";
	    // Each kiosk status stores its new state and reuses that same value as the event data; for
	    // example status 1 stores 1048577 in the door state and sends 1048577.
	    switch (nKioskStatus)
	    {
	        case 1:
	        	sData = "KIOSK CABINET DOOR OPEN";
	            nCode = 1048577;
	            nKioskCabinetDoorState = 1048577;
	            break;
	        case 2:
	        	sData = "KIOSK CABINET DOOR CLOSED";
	            nCode = 1048578;
	            nKioskCabinetDoorState = 1048578;
	            break;
	        case 3:
	        	sData = "PRESENTER PAPER PRESENT";
	            nCode = 2097153;
	            nPresenterPaperState = 2097153;
	            break;
	        case 4:
	        	sData = "PRESENTER PAPER OUT";
	            nCode = 2097154;
	            nPresenterPaperState = 2097154;
	            break;
	        case 5:
	        	sData = "PAPER IN KIOSK CHUTE";
	            nCode = 4194305;
	            nChutePaperState = 4194305;
	            break;
	        case 6:
	        	sData = "NO PAPER IN KIOSK CHUTE";
	            nCode = 4194306;
	            nChutePaperState = 4194306;
	            break;
	        case 7:
	        	sData = "PRESENTER ORIENTATION NORMAL";
	            nCode = 8388610;
	            nPresenterOrientation = 8388610;
	            break;
	        case 8:
	        	sData = "PRESENTER ROTATED";
	            nCode = 8388609;
	            nPresenterOrientation = 8388609;
	            break;
	        default:
	            break;
	    }

	    if (sData.length() != 0)
        {
            dcClient.trace(4, 1, gsClassName, methodName, (short) 0, false,
                            "New kiosk status is " + sData);
        }		
	    // Delivered as DirectIOEvent number 1, with the new state as its data.
	    if (nCode != -1)
	    {
	        dcClient.trace(4, 1, gsClassName, methodName, (short) 0, false,
	                        "Firing DirectIOEvent(NCR_PTR_DIOE_SENSOR_UPDATE, nData "+nCode+")");
	        //deliver a generic directio so the application doesn't need to implement it's own directio listener subclass
	        eventManager.enqueueEvent(new JavaPOSDirectIOEvent(1, nCode, ""), bEnableInProgress);
	    }
        dcClient.trace(512, 1, gsClassName, methodName, (short) 0, false);
	}
	
	private void handle2STPaperTypeChangeEvent(NCRByteBuffer message, int[] nMessageLength)
	{
		String methodName = "handle2STPaperTypeChangeEvent";
		dcClient.trace(256, 1, gsClassName, methodName, (short) 0, false);
	
		int nPaperType = message.getInteger(nMessageLength);
		String sData = "";
	
		// 0, 1 and 2 are known paper types and produce DirectIOEvent 16 with the type as data; any
		// other value is only traced.
		switch (nPaperType)
		{
			case 0:
				sData="UNKNOWN";
	            break;
	        case 1:
	        	sData="SINGLE SIDED";
	    		break;
	        case 2:
	        	sData="DOBULE SIDED";
	     		break;
	 }
		
	 if (sData.length() != 0)
	    {
	        dcClient.trace(4, 1, gsClassName, methodName, (short) 0, false,
	                        "New paper type is " + sData);
	    	
	        dcClient.trace(4, 1, gsClassName, methodName, (short) 0, false,
	                        "Firing DirectIOEvent(NCR_PTR_DIOE_2ST_PAPER_SENSOR, nData "+nPaperType+")");
	        eventManager.enqueueEvent(new JavaPOSDirectIOEvent(16, nPaperType, ""), bEnableInProgress);
	    }
	    else
	    {
	    	dcClient.trace(8, 1, gsClassName, methodName, (short) 0, false,
	                        "Unrecognized paper type " + nPaperType+", ignoring event)");
	    }
		
	    dcClient.trace(512, 1, gsClassName, methodName, (short) 0, false);
	}
	
	/**
	 * Stores the option value in the given property, then sends the two-phase message 124, which
	 * carries only the two request IDs.
	 */
	private void sendDynamicConfigurationInfo(short nPropertyID, int nNewValue) throws JposException
	{
        String methodName = "SendDynamicConfigurationInfo";
        dcClient.trace(256, 1, gsClassName, methodName, (short) 0, false,
	                    "nPropertyID = " + nPropertyID
	                    + ", nNewValue = " + nNewValue);
        
        // Station 0 is not checked, because CE_STATION is not set.
        checkEntry(6 | CE_BUSY, 0);
        
        setNumericProperty(nPropertyID, nNewValue);
		
		NCRSDStatusBooleanRequestTracker statusTracker = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
		AsyncStatusRequestTracker printTracker = new AsyncStatusRequestTracker(modelProxy.getNextRequestID(), bAsyncMode, bAsyncMode ? ++nOutputID : 0);
		NCRByteBuffer setProperties = new NCRByteBuffer(10);
		setProperties.addShortInteger((short) 124);
		setProperties.addInteger(statusTracker.getRequestID());
		setProperties.addInteger(printTracker.getRequestID());
		doQueuedMessageTransmission(statusTracker, printTracker, setProperties);
	
	    dcClient.trace(512, 1, gsClassName, methodName, (short) 0, false);
	}
	
	/**
	 * Message 101 is 2 + 4 + 1 + 2 + 4 = 13 bytes. Without a model handler the call does nothing;
	 * a nonzero reply is turned into an exception.
	 */
	private void setNumericStationProperty(byte nStation, short nProperty, int nValue) throws JposException
	{
		if (modelHandler != null)
		{
			
			NCRSDIntegerRequestTracker setTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
			
			NCRByteBuffer setProperty = new NCRByteBuffer(13);
			setProperty.addShortInteger((short) 101);
			setProperty.addInteger(setTracker.getRequestID());
			setProperty.addByte(nStation);
			setProperty.addShortInteger(nProperty);
			setProperty.addInteger(nValue);
			
			try
			{
				modelProxy.transmitMessage(modelHandler, setProperty, setTracker, false);
				int nErrorCode = setTracker.getResponse();
				if (nErrorCode != 0)
				{
					translateStatusAndThowException(nErrorCode);
				}
			}
			catch (NCRSDException ex)
			{
				throw new JposException(111, strResources.getString("CommunicationsFailure"), ex);
			}

		}
	}
	
	/**
	 * Model query message 119 asks whether a station supports a symbology; 120 and 121 below ask
	 * the same for a character set and a rotation mask. No handler or a nonzero status gives
	 * false, and a transport failure gives 111.
	 */
	private boolean supportsBarCodeSymbology(byte nStation, int nSymbology) throws JposException
	{
		boolean bSupportsBarCodeSymbology = false;
		
		if (modelHandler != null)
		{
			NCRSDStatusBooleanRequestTracker getBarCodeSupport = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
			NCRByteBuffer getBarCodeSupportRequest = new NCRByteBuffer(11);
			getBarCodeSupportRequest.addShortInteger((short) 119);
			getBarCodeSupportRequest.addInteger(getBarCodeSupport.getRequestID());
			getBarCodeSupportRequest.addByte(nStation);
			getBarCodeSupportRequest.addInteger(nSymbology);
			
			try
			{
				modelProxy.transmitMessage(modelHandler, getBarCodeSupportRequest, getBarCodeSupport, false);
				
				if (getBarCodeSupport.getStatus() == 0)
				{
					bSupportsBarCodeSymbology = getBarCodeSupport.getResponse();
				}
			}
			catch (NCRSDException ex)
			{
				throw new JposException(111, strResources.getString("CommunicationsFailure"), ex);
			}
		}
		
		return bSupportsBarCodeSymbology;
	}
	
	private boolean supportsCharacterSet(int nCharacterSet) throws JposException
	{
		boolean bSupportsCharacterSet = false;
		
		if (modelHandler != null)
		{
			NCRSDStatusBooleanRequestTracker characterSet = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
			NCRByteBuffer characterSetRequest = new NCRByteBuffer(10);
			characterSetRequest.addShortInteger((short) 120);
			characterSetRequest.addInteger(characterSet.getRequestID());
			characterSetRequest.addInteger(nCharacterSet);
			
			try
			{
				modelProxy.transmitMessage(modelHandler, characterSetRequest, characterSet, false);
				
				if (characterSet.getStatus() == 0)
				{
					bSupportsCharacterSet = characterSet.getResponse();
				}
			}
			catch (NCRSDException ex)
			{
				throw new JposException(111, strResources.getString("CommunicationsFailure"), ex);
			}
		}
		
		return bSupportsCharacterSet;
	}
	
	private boolean supportsTextRotation(byte nStation, int nRotation) throws JposException
	{
		boolean bSupportsRotation = false;
		
		if (modelHandler != null)
		{
			NCRSDStatusBooleanRequestTracker getRotationSupport = new NCRSDStatusBooleanRequestTracker(modelProxy.getNextRequestID());
			NCRByteBuffer getRotationSupportRequest = new NCRByteBuffer(11);
			getRotationSupportRequest.addShortInteger((short) 121);
			getRotationSupportRequest.addInteger(getRotationSupport.getRequestID());
			getRotationSupportRequest.addByte(nStation);
			getRotationSupportRequest.addInteger(nRotation);
			
			try
			{
				modelProxy.transmitMessage(modelHandler, getRotationSupportRequest, getRotationSupport, false);
				
				if (getRotationSupport.getStatus() == 0)
				{
					bSupportsRotation = getRotationSupport.getResponse();
				}
			}
			catch (NCRSDException ex)
			{
				throw new JposException(111, strResources.getString("CommunicationsFailure"), ex);
			}
		}
		
		return bSupportsRotation;
	}

	/**
	 * The directIO cases read and write nData[0], so the array must have at least one element.
	 */
	private void validateIntArray(int[] nArray) throws JposException
	{
		if (nArray == null || nArray.length < 1)
		{
			throw new JposException(106, ptrResources.getString("EmptyArray"));
		}
	}
	
	private void validateStringHasData(String sString) throws JposException
	{
		if (sString == null || sString.length() == 0)
		{
			throw new JposException(106, ptrResources.getString("EmptyString"));
		}
	}
	
	/**
	 * Waits without a timeout for either the completion or clearOutput. Index 0 means completion,
	 * and its status is translated; index 1 means the output was cleared, and the call returns
	 * normally.
	 */
	private void waitForAsyncRequest(AsyncStatusRequestTracker statusTracker) throws JposException
	{
		NCREvent[] events = new NCREvent[2];
		events[0] = statusTracker.getResponseReceivedEvent();
		events[1] = clearEvent;
		
		NCRWaitMany aborter = new NCRWaitMany(events);
		
		int nSetIndex = aborter.waitOnList(-1L);
		
		//Only the response event reports a status, a clear just releases the caller
		if (nSetIndex == 0)
		{
			translateStatusAndThowException(statusTracker.getResponse());
		}
	}

	/**
	 * Registers with data capture, then reads configuration. Each value keeps its default when it
	 * is missing, is not a String or, for numbers, does not parse.
	 */
	protected void initializeService() throws JposException
	{
		//Register with Data capture  
		NCRDataCapMaster tempDcMaster = NCRDataCapMaster.getMaster();
		dcClient = tempDcMaster.register("NCR JavaPOS POS Printer API", null,
    		sDeviceServiceDescription, 
    		(byte) 3, 
    		(byte) 4,
            (byte)0,
            (byte)0,
            null);
		tempDcMaster.releaseRef();
		dcClient.trace(256, 1, gsClassName, "initializeService", (short) 0, false);

		//Get the JCL property for AsyncBlockSize
		nAsyncBlockSize = 10;
		Object value = jclEntry.getPropertyValue("AsyncBlockSize");
		if(value != null && value instanceof String)
		{
			try
			{
				nAsyncBlockSize = Integer.parseInt((String)value);
			}
			catch (NumberFormatException nfe)
			{
				//Keep the default value
			}
		}	
		
		//Get the JCL property for SlipInSettleTime
	    nSlipInSettleTime = DEFAULT_SLIP_SETTLE_TIME;
	    value = jclEntry.getPropertyValue(CONFIG_SLIP_IN_SETTLE_TIME);
	    if (value != null && value instanceof String)
	    {
	        try
	        {
	            nSlipInSettleTime = Integer.parseInt((String) value);
	        }
	        catch (NumberFormatException nfe)
	        {
	            //Keep the default value
	        }
	    }

        //Get the JCL property for SlipOutSettleTime
	    nSlipOutSettleTime = DEFAULT_SLIP_SETTLE_TIME;
	    value = jclEntry.getPropertyValue(CONFIG_SLIP_OUT_SETTLE_TIME);
	    if (value != null && value instanceof String)
	    {
	        try
	        {
	            nSlipOutSettleTime = Integer.parseInt((String) value);
	        }
	        catch (NumberFormatException nfe)
	        {
	            //Keep the default value
	        }
	    }
	    
        //Get the JCL property to get model number
	    sModelNumber = "";
	    value = jclEntry.getPropertyValue("Model.Model");
	    if (value != null && value instanceof String)
	    {
	        try
	        {
	            sModelNumber = (String) value;
	        }
	        catch (NumberFormatException nfe)
	        {
	            //Keep the default value
	        }
	    }
	    
        //Get the JCL property for Gray Scale Printing
	    bgrayScalePrintingEnabled = false;
	    value = jclEntry.getPropertyValue("GSBitmapPrinting");
	    if (value != null && value instanceof String)
	    {
	        try
	        {
        		String sTrue  = "T";
	            // Only the exact string T turns it on, so t or TRUE leave it false; the watermark
	            // flag below follows the same rule.
	            bgrayScalePrintingEnabled = ((String) value).equals(sTrue);
	        }
	        catch (NumberFormatException nfe)
	        {
	            //Keep the default value
	        }
	    }
	    
        //Get the JCL property for Water Mark Printing
	    bwaterMarkPrintingEnabled = false;
	    value = jclEntry.getPropertyValue("GSWaterMarkPrintingEnabled");
	    if (value != null && value instanceof String)
	    {
	        try
	        {
        		String sTrue  = "T";
        		bwaterMarkPrintingEnabled = ((String) value).equals(sTrue);
	        }
	        catch (NumberFormatException nfe)
	        {
	            //Keep the default value
	        }
	    }
	    
        //Get the JCL property for the Water Mark image
	    swaterMarkImageNamewithPath = "";
	    value = jclEntry.getPropertyValue("GSWaterMarkImage");
	    if (value != null && value instanceof String)
	    {
	        try
	        {
		        swaterMarkImageNamewithPath = (String) value;
	        }
	        catch (NumberFormatException nfe)
	        {
	            //Keep the default value
	        }
	    }
	    
        //Get the JCL property for the Water Mark alignment
	    nwaterMarkImageAlignment = DEFAULT_WATERMARK_IMAGE_ALIGNMENT;
	    value = jclEntry.getPropertyValue("GSWaterMarkAlignment");
	    if (value != null && value instanceof String)
	    {
	        try
	        {
		        nwaterMarkImageAlignment = Integer.parseInt((String) value);
	        }
	        catch (NumberFormatException nfe)
	        {
	            //Keep the default value
	        }
	    }
	}
	
	/**
	 * Ends the data-capture client registered in initializeService.
	 */
	protected void terminateService()
	{
		dcClient.terminate();
	}
	
	protected String truncateDataCaptureString(String origString)
	{
		String stringToRet = origString;
		
		// For example, a 300-character string is cut to its first 256 characters, and shorter
		// strings are returned unchanged.
		if (origString.length() > MAX_PRINT_DATA_TO_CAPTURE)
		{
			stringToRet = origString.substring(0, MAX_PRINT_DATA_TO_CAPTURE);
		}
		
		return stringToRet;
	}
}
