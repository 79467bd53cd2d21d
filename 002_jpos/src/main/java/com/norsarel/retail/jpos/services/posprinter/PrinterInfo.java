package com.norsarel.retail.jpos.services.posprinter;

import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

/**
 * Stores and parses printer information.
 */
class PrinterInfo
{
	/**
	 * setPrinterService must be called before any getter, because needsCached calls into the
	 * printer without a null check.
	 */
	public PrinterInfo()
	{
		super();
	}

	/**
	 * Gets the two stations detection default.
	 * @return Returns the b2STPaperDetect.
	 */
	public boolean get2STPaperDetection()
	{
		// Each getter first triggers a model query if the open or enable state has changed since
		// the last cache. If the query fails or never runs, fields keep their defaults (false, 0
		// or null).
		if(needsCached()){
			cacheProperties();
		}
		
		return b2STPaperDetect;
	}
	/**
	 * Returns true if there is support of audible tone.
	 * @return Returns the bCapAudibleTone.
	 */
	public boolean getCapAudibleTone()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapAudibleTone;
	}
	/**
	 * Returns true if there is auto eject of receipt.
	 * @return Returns the bCapAutoEjectReceipt.
	 */
	public boolean getCapAutoEjectReceipt()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapAutoEjectReceipt;
	}
	/**
	 * Returns true if Black Mark detection is supported.
	 * @return Returns the bCapBlackMarkDO.
	 */
	public boolean getCapBlackMarkDO()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapBlackMarkDO;
	}
	/**
	 * Returns true if the cabinet door sensor is available.
	 * @return Returns the bCapCabinetDoorSensor.
	 */
	public boolean getCapCabinetDoorSensor()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapCabinetDoorSensor;
	}
	/**
	 * Returns true if there is support for journal a and receipt concurrently
	 * @return Returns the bCapConcurrentJrnRec.
	 */
	public boolean getCapConcurrentJrnRec()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapConcurrentJrnRec;
	}
	/**
	 * True means Journal and slip stations concurrent operations
	 * @return Returns the bCapConcurrentJrnSlp.
	 */
	public boolean getCapConcurrentJrnSlp()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapConcurrentJrnSlp;
	}
	/**
	 * True means Receipt and Slip stations concurrent operations
	 * @return Returns the bCapConcurrentRecSlp.
	 */
	public boolean getCapConcurrentRecSlp()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapConcurrentRecSlp;
	}
	/**
	 * Returns true if there is a cover sensor.
	 * @return Returns the bCapCoverSensor.
	 */
	public boolean getCapCoverSensor()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapCoverSensor;
	}
	/**
	 * True means paper automatically advances to front of printer.
	 * @return Returns the bCapEjectReceipt.
	 */
	public boolean getCapEjectReceipt()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapEjectReceipt;
	}
	/**
	 * True means slip validation can perform in one insert operation
	 * @return Returns the bCapFullSlip.
	 */
	public boolean getCapFullSlip()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapFullSlip;
	}
	/**
	 * Gets value which indicates whether device supports MICR printing
	 * @return Returns the bCapMICR.
	 */
	public boolean getCapMICR()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapMICR;
	}
	/**
	 * Returns true if DeviceSetMinimumReceiptLengthDO is supported.
	 * @return Returns the bCapMinimumReceiptLengthDO.
	 */
	public boolean getCapMinimumReceiptLengthDO()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapMinimumReceiptLengthDO;
	}
	
	/**
	 * Returns true if DeviceSetReceiptRetainLengthDO is supported.
	 * @return Returns the bCapReceiptRetainLengthDO.
	 */
	public boolean getCapReceiptRetainLengthDO()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapReceiptRetainLengthDO;
	}	
	
	/**
	 * Returns true if there is paper sensor for the paper chute.
	 * @return Returns the bCapPaperChuteSensor.
	 */
	public boolean getCapPaperChuteSensor()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapPaperChuteSensor;
	}
	/**
	 * Returns true if DeviceSetPaperLowDO is supported.
	 * @return Returns the bCapPaperLowDO.
	 */
	public boolean getCapPaperLowDO()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapPaperLowDO;
	}
	/**
	 * Returns true if there is paper sensor for the presenter orientation sensor
	 * @return Returns the bCapPresenterOrientationSensor.
	 */
	public boolean getCapPresenterOrientationSensor()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapPresenterOrientationSensor;
	}
	/**
	 * Returns true if there is a paper sensor with the presenter.
	 * @return Returns the bCapPresenterPaperSensor.
	 */
	public boolean getCapPresenterPaperSensor()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapPresenterPaperSensor;
	}
	/**
	 * If true means printer has knife
	 * @return Returns the bCapRecKnife.
	 */
	public boolean getCapRecKnife()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapRecKnife;
	}
	/**
	 * True means slip paper could be positioned to both upper and lower station
	 * @return Returns the bCapSlipFlip.
	 */
	public boolean getCapSlipFlip()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapSlipFlip;
	}
	/**
	 * True indicates the printer supports transaction printing
	 * @return Returns the bCapTransaction.
	 */
	public boolean getCapTransaction()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return bCapTransaction;
	}
	
	/**
	 * @return Returns the nDefaultBarCodeWidth.
	 */
	public int getDefaultBarCodeWidth()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return nDefaultBarCodeWidth;
	}
	/**
	 * Gets the maximum bar code width in pixels
	 * @return Returns the nMaxBarCodeWidth.
	 */
	public int getMaxBarCodeWidth()
	{
		if(needsCached()){
			cacheProperties();
		}

		return nMaxBarCodeWidth;
	}
	
	/**
	 * Returns the maximum length for device setting MinimumReceiptLengthDO.
	 * @return Returns the nMaxMinimumReceiptLengthDO.
	 */
	public int getMaxMinimumReceiptLengthDO()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return nMaxMinimumReceiptLengthDO;
	}

	/**
	 * @return Returns the nMinBarCodeWidth.
	 */
	public int getMinBarCodeWidth()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return nMinBarCodeWidth;
	}
	
	/**
	 * Returns the minimum length for device setting MinimumReceiptLengthDO.
	 * @return Returns the nMinMinimumReceiptLengthDO.
	 */
	public int getMinMinimumReceiptLengthDO()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return nMinMinimumReceiptLengthDO;
	}	
	
	/**
	 * Gets the buffer size for input or output and for print job
	 * @return the buffer size
	 */
	public int getBufferSize()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return nBufferSize;
	}
	
	/**
	 * Gets the current default code set
	 * @return the char set number
	 */
	public int getDefaultCharSet()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return nDefaultCharSet;
	}

	/**
	 * Gets the supported code set list (as a comma delimited string of numbers). 
	 * @return the code set list
	 */	
	public String getCharSetList()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return sCharSetList;
	}

	/**
	 * Gets the installed fonts list (as a comma delimited string). 
	 * @return the installed font list
	 */
	public String getFontTypefaceList()
	{
		if(needsCached()){
			cacheProperties();
		}
		
		return sFontTypefaceList;
	}

	/**
	 * Gets information associated with a station
	 * @param aStation the station or stations
	 * @return a StationInfo object, or null if the station is invalid
	 */
	public StationInfo getStationInfo(byte aStation)
	{
		// Valid indexes are 0 to 2. Any other value returns null, and so does a station the model
		// did not report.
		if(needsCached()){
			cacheProperties();
		}
		
		return (aStation >= 0 && aStation <= 2)? aStationInfo[aStation]  :  null;
	}	
	
	void setPrinterService(POSPrinterService aPrinterService)
	{
		printer = aPrinterService;
	}
	
	/**
	 * Clears only the enable flag, so the next getter re-queries once the printer is enabled.
	 */
	public void flushEnableCachedValues()
	{
		bEnableCached = false;
	}
	
	/**
	 * Clears only the open flag, so the next getter re-queries while the printer is open.
	 */
	public void flushOpenCachedValues()
	{
		bOpenCached = false;
	}
	
	public boolean isStationPresent(byte aStation){
		if(needsCached()){
			cacheProperties();
		}
		
		return (aStation >= 0 && aStation <= 2)? (aStationInfo[aStation] != null)  : false;
	}
	
	/**
	 * The read order must match the model's reply field for field, since each get advances the
	 * buffer. Any Throwable returns false, and fields read before the failure keep their new
	 * values.
	 */
	public boolean parseData(NCRByteBuffer aBuffer, int[] aResultCode)
	{
		boolean bRetVal = true;
		try
		{
			bCapAudibleTone = aBuffer.getBoolean(aResultCode);
			bCapConcurrentJrnRec = aBuffer.getBoolean(aResultCode);
			bCapConcurrentJrnSlp = aBuffer.getBoolean(aResultCode);
			bCapConcurrentRecSlp = aBuffer.getBoolean(aResultCode);
			bCapCoverSensor = aBuffer.getBoolean(aResultCode);
			bCapFullSlip = aBuffer.getBoolean(aResultCode);
			bCapMICR = aBuffer.getBoolean(aResultCode);
			bCapRecKnife = aBuffer.getBoolean(aResultCode);
			bCapSlipFlip = aBuffer.getBoolean(aResultCode);			
			bCapTransaction = aBuffer.getBoolean(aResultCode);
			nDefaultBarCodeWidth = aBuffer.getInteger(aResultCode);
			nMaxBarCodeWidth = aBuffer.getInteger(aResultCode);
			nMinBarCodeWidth = aBuffer.getInteger(aResultCode);
			nBufferSize = aBuffer.getInteger(aResultCode);
			nDefaultCharSet = aBuffer.getInteger(aResultCode);
			sCharSetList = aBuffer.getString(aResultCode);
			sFontTypefaceList = aBuffer.getString(aResultCode);
			
			// Each of the three stations is preceded by a presence flag, and its block follows
			// only when that flag is true.
			for(int i=0; i <= 2; i++)
			{
				if(aBuffer.getBoolean(aResultCode))
				{
					aStationInfo[i] = new StationInfo();
					bRetVal = aStationInfo[i].parseData(aBuffer, aResultCode) && bRetVal;
				}
			}
			
			//ATM stuff
			bCapEjectReceipt = aBuffer.getBoolean(aResultCode);
			bCapAutoEjectReceipt = aBuffer.getBoolean(aResultCode);
			bCapCabinetDoorSensor = aBuffer.getBoolean(aResultCode);
			bCapPresenterPaperSensor = aBuffer.getBoolean(aResultCode);
			bCapPaperChuteSensor = aBuffer.getBoolean(aResultCode);
			bCapPresenterOrientationSensor = aBuffer.getBoolean(aResultCode);
			bCapBlackMarkDO = aBuffer.getBoolean(aResultCode);
			bCapPaperLowDO = aBuffer.getBoolean(aResultCode);
			bCapMinimumReceiptLengthDO = aBuffer.getBoolean(aResultCode);
			bCapReceiptRetainLengthDO = aBuffer.getBoolean(aResultCode);
			nMinMinimumReceiptLengthDO = aBuffer.getInteger(aResultCode);
			nMaxMinimumReceiptLengthDO = aBuffer.getInteger(aResultCode);
			b2STPaperDetect = aBuffer.getBoolean(aResultCode);
			
		}
		catch (Throwable aIgnored)  //catch all throwable since model could send invalid data in message
		{
			bRetVal = false;
		}
		
		return bRetVal;
	}
	
	/**
	 * Synchronized, and needsCached is checked again inside, so concurrent getters send only one
	 * query.
	 */
	private synchronized void cacheProperties()
	{
		if(printer != null && needsCached())
		{
			// query the printer information from the model
			NCRSDIntegerRequestTracker aTracker = new NCRSDIntegerRequestTracker(printer.getNextModelMessageRequestID());
			// 6 bytes = 2 (message id) + 4 (request id).
			NCRByteBuffer aMsg = new NCRByteBuffer(6);
			aMsg.addShortInteger((short) 122);
			aMsg.addInteger(aTracker.getRequestID());
			try 
			{
				printer.sendMessageToModel(aMsg, aTracker);
				// The flags are set only when the send does not throw. A swallowed failure leaves
				// them false, so the next getter retries.
				bOpenCached = true;
				// Records the enable state at query time, so a later enable triggers another
				// query.
				bEnableCached = printer.isEnabled();
				
			}
			catch (Throwable e) 
			{
			}
		}
	}


	private boolean needsCached()
	{
		// True when opened but the open data is not cached, or enabled but the enable data is not
		// cached.
		return ((!bOpenCached && printer.isOpened()) || (!bEnableCached && printer.isEnabled()));
	}
	
	private boolean b2STPaperDetect;
	private boolean bCapAudibleTone;
	private boolean bCapConcurrentJrnRec;
	private boolean bCapConcurrentJrnSlp;
	private boolean bCapConcurrentRecSlp;
	private boolean bCapCoverSensor;
	private boolean bCapCabinetDoorSensor;
	private boolean bCapEjectReceipt;
	private boolean bCapAutoEjectReceipt;
	private boolean bCapPaperChuteSensor;
	private boolean bCapPresenterOrientationSensor;
	private boolean bCapPresenterPaperSensor;	
	private boolean bCapBlackMarkDO;
	private boolean bCapPaperLowDO;
	private boolean bCapMinimumReceiptLengthDO;
	private boolean bCapReceiptRetainLengthDO;
	private int nMinMinimumReceiptLengthDO;
	private int nMaxMinimumReceiptLengthDO;
	private boolean bCapFullSlip;
	private boolean bCapMICR;
	private boolean bCapRecKnife;
	private boolean bCapSlipFlip;
	private boolean bCapTransaction;
	private int nDefaultBarCodeWidth;
	private int nMaxBarCodeWidth;
	private int nMinBarCodeWidth;
	private int nBufferSize;
	private int nDefaultCharSet;
	private String sCharSetList;
	private String sFontTypefaceList;
	/**
	 * Three slots match the 0 to 2 range used by the getters and the parse loop.
	 */
	private StationInfo aStationInfo[] = new StationInfo[3];
	
	private boolean bOpenCached;
	private boolean bEnableCached;
	
	private POSPrinterService printer = null;
}
