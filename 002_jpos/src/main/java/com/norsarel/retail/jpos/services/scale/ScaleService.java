package com.norsarel.retail.jpos.services.scale;

import com.norsarel.retail.diags.NCRDataCapClient;
import com.norsarel.retail.diags.NCRDataCapMaster;
import com.norsarel.retail.jpos.services.ANCRExclusiveService;
import com.norsarel.retail.jpos.services.JavaPOSDataEvent;
import com.norsarel.retail.jpos.services.JavaPOSErrorEvent;
import com.norsarel.retail.jpos.services.JavaPOSStatusUpdateEvent;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import jpos.JposException;
import jpos.services.ScaleService113;

/**
 * This class is a concrete implementation of the JavaPOS ScaleService113 interface for the NCR
 * Scale device.
 */
public class ScaleService extends ANCRExclusiveService implements ScaleService113 {

   protected static final String CONFIG_SCALE_EXTENDED_RESULT_CODE = "ConfigExtRC";
   private static final String DEVICE_CATEGORY = "Scale";
   private static final String[] gsDeviceClassStatistics = {"HoursPoweredCount", "CommunicationErrorCount", "GoodWeightReadCount"};
	
   protected String gsClassName = "ScaleService";
   private static final int DEFAULT_EXTENDED_RESULT_CODE = 0;
   private static final int NCR_EXTENDED_RESULT_CODE = 1;


   protected ResourceBundle scaleResources;

   /**
    * The current weight event.
    */

    private ScaleWeightEvent currentWeightEvent;
    private boolean bAutoDisable;

    protected boolean bPowerOff;
    protected boolean bCapStatusUpdate;
    protected int nConfigExtResultCode;

    protected byte []    byteResponse;
    protected int []     nIntegerResponse;
    protected Object     oLock;
    protected int        nMsgID;



    protected Object   oEELock;
    protected int      nReadWeightTimeout;
    protected boolean  bReadWeightInProgress;



    NCRDataCapClient  dcClient;
    /**
    * Constructs the ScaleService object.
    */



    public ScaleService() {
        sDeviceServiceDescription = strResources.getString("ScaleDesc");
        // Versions are encoded as major * 1000000 + minor * 1000 + build, so 1013000 is 1.13.0,
        // matching ScaleService113.
        nDeviceServiceVersion = 1013000;

       try {
            // If the bundle is missing, the exception is ignored and scaleResources stays null.
            scaleResources = ResourceBundle.getBundle("com.norsarel.retail.jpos.res.ScaleServiceResources",Locale.getDefault());
        }
        catch (MissingResourceException ex) {
        }

        byteResponse         = null;
        nIntegerResponse     = null;
        oLock                = new  Object();
        nMsgID               = 0;
        oEELock              = new Object();
        nReadWeightTimeout   = 0;
        bReadWeightInProgress= false;
        nConfigExtResultCode = DEFAULT_EXTENDED_RESULT_CODE;
    }

   /**
    * Indicates whether scale capability includes the ability to display the
    * price information on the scale display.
    *
    * @return true if the model reports this capability.
    * @exception JposException
    *            See checkEntry for exceptions
    */

   final public boolean getCapDisplay() throws JposException
   {
	  checkEntry(1);
	  return getNumericProperty((short) 100) != 0;

   } // end getCapDisplay

   /**
   * Indicates whether scale capability includes the ability to display arbitrary text
   * on the scale display.
   *
   * @return true if the model reports this capability.
   * @exception JposException
   *            See checkEntry for exceptions
   */

    final public boolean getCapDisplayText() throws JposException
    {
    	checkEntry(1);
    	return getNumericProperty((short) 101) != 0;
   	}

    /**
     * Indicates whether scale capability includes the ability to calculate the
     * price of the purchase.
     *
     * @return true or false.
     * @exception JposException
     *            See checkEntry for exceptions
     */

    final public boolean getCapPriceCalculating() throws JposException
    {
        checkEntry(1);
        return getNumericProperty((short) 102) != 0;
    }

    /**
     *  Indicates whether scale capability includes the ability to calculate
     *  the weight of the tare amount.
     *
     * @return true or false.
     * @exception JposException
     *            See checkEntry for exceptions
     */

    final public boolean getCapTareWeight() throws JposException
    {
        checkEntry(1);
        return getNumericProperty((short) 103) != 0;
    }

    /**
     * Indicates whether scale capability includes the ability to zero the scale.
     *
     * @return true if the model reports this capability.
     * @exception JposException
     *            See checkEntry for exceptions
     */

    final public boolean getCapZeroScale() throws JposException
    {
        checkEntry(1);
       return getNumericProperty((short) 104) != 0;
    } // end getCapZeroScale

    /**
     * Indicates whether scale capability includes updateable status information.
     *
     * @return true if the model reports this capability.
     * @exception JposException
     *            See checkEntry for exceptions
     */

    final public boolean getCapStatusUpdate() throws JposException
    {
    	checkEntry(1);
        return getNumericProperty((short) 112) != 0;
    }

    /**
    * Specifies whether an input condition causes a disable.
    *
    * @return the current setting.
    * @exception JposException
    * 	         See checkEntry for exceptions
    */

    public  boolean getAutoDisable() throws JposException
    {
    	checkEntry(1);
    	return bAutoDisable;
    } // end getAutoDisable

    /**
    * When set, this property specifies whether events for this scale should be
    * terminated on an input condition.
    *
    * @param action true or false.
    * @exception JposException
    *            See checkEntry for exceptions
    */

    public void setAutoDisable(boolean action) throws JposException
    {
    	checkEntry(1);
    	bAutoDisable = action;
    	// The value is kept both here and in the event manager, which applies it when delivering
    	// input.
    	eventManager.setServiceAutoDisable(action);
    } // end setAutoDisable

    /**
    * Indicates whether data events are enabled.
    *
    * @return true or false.
    * @exception JposException
    *            See checkEntry for exceptions/usages.
    */

    public boolean getDataEventEnabled() throws JposException
    {
    	checkEntry(1);
    	return eventManager.areDataEventsEnabled();
    } // end getDataEventEnabled

    /**
    * Turns on/off the delivery of data events.
    *
    * @param enabled true or false.
    * @exception JposException
    *            See checkEntry for exceptions.
    */

    public void setDataEventEnabled(boolean enabled) throws JposException
    {
    	checkEntry(1);
    	eventManager.setDataEventsEnabled(enabled);

    } // end setDataEventEnabled

    /**
    * Returns the number of data events that are queued for delivery to the
    * application.
    *
    * @return data count.
    * @exception JposException
    *            See checkEntry for exceptions/usages.
    */

    public int getDataCount() throws JposException
    {
    	checkEntry(1);
    	return eventManager.getNumberOfQueuedDataEvents();
    }

    /**
    * Indicates whether the scale is set in asynchronous or synchronous mode. If
    * value is true (asynchronous mode), the weight is returned via the
    * dataEvent. Otherwise the results are returned from readWeight.
    *
    * @return true or false.
    * @exception JposException
    *            See checkEntry for exceptions.
    */

    public final boolean getAsyncMode() throws JposException
    {
    	checkEntry(1);
    	return getNumericProperty((short) 105) != 0;
    } // end getAsyncMode

    /**
    * Returns the current live weight on the scale.
    *
    * @return current value.
    * @exception JposException
    *            See checkEntry for exceptions
    */

    public int getScaleLiveWeight() throws JposException
    {
    	checkEntry(1);
        return getNumericProperty((short) 113);
    } // end getScaleLiveWeight

    /**
    * Returns the current status notification setting.
    *
    * @return the current setting.
    * @exception JposException
    *            See checkEntry for exceptions
    */

    public int getStatusNotify() throws JposException
    {
       checkEntry(1);
       return getNumericProperty((short) 114);
    } // end getStatusNotify

    public final void setAsyncMode(boolean asyncMode) throws JposException
    {
       checkEntry(1);
       // True is stored as 1 and false as 0. The getters treat any nonzero value as true.
       setNumericProperty((short) 105,asyncMode?1:0);

    } // end setAsyncMode

    /**
    * Returns the maximum number of characters allowed in displayText.
    *
    * @return the maximum number of characters allowed.
    * @exception JposException
    *            See checkEntry for exceptions
    */

    public final int getMaxDisplayTextChars() throws JposException
    {
    	checkEntry(1);
        return getNumericProperty((short) 109);
    } // end getMaxDisplayTextChars

    /**
    * Sets the maximum number of characters allowed in displayText.
    *
    * @param num the new value.
    * @exception JposException
    *            See checkEntry for exceptions
    */

    public final void setMaxDisplayTextChars(int num) throws JposException
    {
    	checkEntry(1);
    	setNumericProperty((short) 109,num);
    } // end setMaxDisplayTextChars

    /**
    * Returns the maximum weight of the scale.
    *
    * @return the current value.
    * @exception JposException
    *            See checkEntry for exceptions
    */

    public int getMaximumWeight() throws JposException
    {
    	checkEntry(1);
        return getNumericProperty((short) 108);
    } // end getMaximumWeight

    /**
    * Sets the maximum weight of the scale.
    *
    * @param maxWeight the new value.
    * @exception JposException
    *            See checkEntry for exceptions.
    */

    public void setMaximumWeight(int maxWeight) throws JposException
    {
    	checkEntry(1);
    	setNumericProperty((short) 108,maxWeight);
    	} // end setMaximumWeight

    /**
    * Returns the current sales price. This property is not supported by this
    * JavaPOS scale service.
    *
    * @return 0.
    */

	public long getSalesPrice() throws JposException
	{
       // Sales price is always reported as 0, and setSalesPrice stores nothing.
       long  l = 0;
	   checkEntry(1);
	   return l;
    } // end getSalesPrice

    /**
    * This property is not supported by this JavaPOS scale service.
    *
    * @param price not used.
    * @exception JposException
    *            See checkEntry for exceptions
    */

    public void setSalesPrice(long price) throws JposException
    {
    	checkEntry(1);
        } // end setSalesPrice

    /**
    * Returns the current tare value. This is the weight of the container being
    * used to hold the merchandise.
    *
    * @return the current value.
    * @exception JposException
    *            See checkEntry for exceptions.
    */

    public int getTareWeight() throws JposException
    {
    	checkEntry(1);
        return getNumericProperty((short) 107);
    } // end getTareWeight

    /**
    * Sets the tare weight.
    *
    * @exception JposException
    *            See checkEntry for exceptions.
    */

    public void setTareWeight(int weight) throws JposException
    {
      checkEntry(1);
      setNumericProperty((short) 107,weight);
    } // end setTareWeight

    /**
    * This property is not supported by this JavaPOS scale service.
    *
    * @return 0.
    * @exception JposException
    *            See checkEntry for exceptions/usages.
    */

    public long getUnitPrice() throws JposException
    {
       // Unit price is always 0, and setUnitPrice ignores its argument.
       long  l = 0;
   	   checkEntry(1);
   	   return l;
    } // end getUnitPrice

    /**
    * This property is not supported by this JavaPOS scale service.
    *
    * @param price is not used.
    * @exception JposException
    *            See checkEntry for exceptions/usages.
    */

    public void setUnitPrice(long price) throws JposException
    {
    	checkEntry(1);

    } // end setUnitPrice

    /**
    * Returns the weight unit used by this scale.
    *
    * @return currently loaded value.
    * @exception JposException
    *            See checkEntry for exceptions/usages.
    */

    public int getWeightUnit() throws JposException
    {
    	checkEntry(1);
        return getNumericProperty((short) 106);
    } 


    /*
     * This method is used to set the actual value of the weight unit
     */
    public void setWeightUnit(int weightUnit) throws JposException
    {
        checkEntry(1);
        setNumericProperty((short) 106,weightUnit);
    } 


    /*
     * setStatusNotify
     */
     
    public void setStatusNotify(int statusNotify) throws JposException
    {
        checkEntry(1);
        setNumericProperty((short) 114,statusNotify);
        System.out.println("setStatusNotify = " +  statusNotify);
    } 

    public boolean getZeroValid() throws JposException
    {
        checkEntry(1);
        return getNumericProperty((short) 115) != 0; 
    }
    
    public void setZeroValid(boolean zeroValid) throws JposException
    {
        checkEntry(1);
        // This stores 1 or 0, and getZeroValid reads any nonzero value as true.
        setNumericProperty((short) 115,zeroValid?1:0);
    } 

    
    /**
    * Initializes the service.
    *
    * @throws JposException
    */
    protected void initializeService() throws JposException
    {

       	NCRDataCapMaster master = NCRDataCapMaster.getMaster();
       	dcClient = master.register("NCR JavaPOS Scale API",null,sDeviceServiceDescription,(byte)3,(byte)13,(byte)0,(byte)0,null);
		
		// All the NCRDataCapClients have been created, we can release our reference to the master object now.
		master.releaseRef();
		dcClient.trace(256,1,gsClassName,"initializeService", (short)0,false);

      // Configuration Entry that allows controlling of extended result codes
      nConfigExtResultCode = DEFAULT_EXTENDED_RESULT_CODE;
      // The configuration value is used only if it is a String. A non-numeric string falls back to
      // 0.
      Object obj = jclEntry.getPropertyValue(CONFIG_SCALE_EXTENDED_RESULT_CODE);
      if ( obj != null && obj instanceof String ) {

          try {
            nConfigExtResultCode = Integer.parseInt((String) obj);
          } catch (NumberFormatException e) {
              //If an error occurs,set it to default
              nConfigExtResultCode = DEFAULT_EXTENDED_RESULT_CODE;
          }
      }

    } // end initializeService

    /**
    * Terminates the service.
    *
    */

    protected void terminateService()
    {
      dcClient.terminate();
    } // end terminateService

   /**
    * Clears any pending input data. Sends a disable request to the model,
    * removes the queued data events, clears the read weight in progress flag
    * and returns the service state to pending enabled.
    *
    * @exception JposException
    *            See checkEntry for exceptions.
    */

    public void clearInput() throws JposException
   	{ 
      // This uses checkEntry(3), a different level from the 7 used by readWeight and zeroScale.
      checkEntry(3);
      int nRC = 0;
	  if ( modelHandler != null) {
       NCRByteBuffer          bbTransmitBuffer = new NCRByteBuffer(6);
		NCRSDIntegerRequestTracker rtTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
        try {
		bbTransmitBuffer.addShortInteger((short) 100);
		bbTransmitBuffer.addInteger(rtTracker.getRequestID());
		modelProxy.transmitMessage(modelHandler,bbTransmitBuffer,rtTracker,false);
		nRC = rtTracker.getResponse();
		} catch(NCRSDException e) {
			throw new JposException(111);
		}
	  }
	  // A nonzero response throws here, before the local state is cleared, so a failed clear
	  // leaves queued events and the state as they were. With no handler, nRC stays 0 and clearing
	  // proceeds.
	  translateStatusAndThowException(nRC);
        currentWeightEvent = null;
       //Remove any outstanding data events
        eventManager.removeDataEvents();
	  bReadWeightInProgress = false;
	  // After clearing, the service is left in state 2.
	  nState = 2;

	} // end clearInput


   /**
   * Requests a weight reading from the model. In asynchronous mode the read
   * is marked as in progress and the weight is delivered through a data event;
   * otherwise an integer response from the model is returned in weight[0].
   *
   * @param weight receives the weight reading.
   * @param nTimeout sets the timeout.
   *
   * @exception JposException
   *            113 if a read is already in progress, or a translated model
   *            status.
   */

    public void readWeight(int [] weight, int nTimeout) throws JposException
    {   
        String strMethod = "readWeight";
    	dcClient.trace(256,1,gsClassName,strMethod,(short)0,false,"nTimeout = " +  nTimeout);

		// 0x6f is 111. With no model handler, the call fails with that status instead of
		// succeeding.
		int nRC = 0x6f;
		checkEntry(7);

      synchronized (lock) {
         

		 // Only one read may be outstanding. A second call before the first completes throws 113,
		 // and the first read is unaffected.
		 if ( this.bReadWeightInProgress)
		 {
            dcClient.trace(8,64,gsClassName,strMethod,(short)0,false,"ReadWeight in-progress return busy.");
			throw new JposException(113);
		 }
		 else
		 {
			try {
			  // The flag is set only in asynchronous mode. If getAsyncMode throws, the flag stays
			  // false and the read proceeds as synchronous.
			  if (this.getAsyncMode())
				this.bReadWeightInProgress = true;
			}catch (Exception e){}
			// The timeout is saved so that fireErrorEvent can repeat the read with the same value.
			nReadWeightTimeout = nTimeout;
			if ( modelHandler != null) {
               NCRByteBuffer          bbTransmitBuffer = new NCRByteBuffer(6);
			   NCRSDIntegerRequestTracker rtTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
		       bbTransmitBuffer.addShortInteger((short) 101);
		       bbTransmitBuffer.addInteger(rtTracker.getRequestID());
		       // The timeout follows the request ID in the message, after the 101 command.
		       bbTransmitBuffer.addInteger(nTimeout);
		       try {
			     modelProxy.transmitMessage(modelHandler, bbTransmitBuffer, rtTracker, false);
			     synchronized (oLock ) {
			        // nMsgID holds the type of the last reply stored by
			        // processDeviceSpecificMessage. Only reply type 115 fills weight[0], and
			        // weight must have at least one element.
			        switch ( nMsgID )
					{
					  case 115:
						if ( nIntegerResponse != null ) {
				           weight[0] = nIntegerResponse[0];
				        }
				        else {
				         this.bReadWeightInProgress = false;
				         translateStatusAndThowException(111);
				        }
				         break;
				    }
		         }
		         nRC = rtTracker.getResponse();

			     // A nonzero response means no data event will follow, so the in-progress flag is
			     // released here. Otherwise handleEvent or clearInput releases it.
			     if ( nRC != 0)
				   this.bReadWeightInProgress = false;
		       } catch(NCRSDException e) {
				 this.bReadWeightInProgress = false;
			     throw new JposException(111);
		       }
			} // end if ( modelHandler != null)
			if ( nRC != 0)
			  this.bReadWeightInProgress = false;
			translateStatusAndThowException(nRC);
      } // end else
      } // end synchronized
	  dcClient.trace(512,1,gsClassName,strMethod,(short)0,false,"");

    } // end readWeight

   /**
	* Sends text to the scale display.
	*
	* @param data string to be displayed.
	* @exception JposException
	*            111 on a communication failure, or a translated model status.
	*/

    public void displayText(String data) throws JposException
	{
        int nRC = 0x6f;
        // The lock serializes this request with the other model requests, so replies are matched
        // one request at a time.
        synchronized (lock) {
        checkEntry(7);

        if ( modelHandler != null) {
             NCRByteBuffer          bbTransmitBuffer = new NCRByteBuffer(6);
			 NCRSDIntegerRequestTracker rtTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
             bbTransmitBuffer.addShortInteger((short) 102);
		     bbTransmitBuffer.addInteger(rtTracker.getRequestID());
		     bbTransmitBuffer.addString(data);
			 try {
			   modelProxy.transmitMessage(modelHandler,bbTransmitBuffer,rtTracker,false);
		       nRC = rtTracker.getResponse();
			 } catch(NCRSDException e) {
			   throw new JposException(111);
			 }
		  }
		  translateStatusAndThowException(nRC);
        }
 
	} // end displayText

   /**
   * Requests the model to zero the scale.
   *
   * @exception JposException
   *            See checkEntry for exceptions.
   */

    public void zeroScale() throws JposException
	{
        int nRC = 0x6f;
        synchronized (lock) {
    	// checkEntry runs inside the lock, so the checked state cannot change before the command
    	// is sent.
    	checkEntry(7);
      	if ( modelHandler != null) {
		  NCRByteBuffer          bbTransmitBuffer = new NCRByteBuffer(6);
	      NCRSDIntegerRequestTracker rtTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
	      bbTransmitBuffer.addShortInteger((short) 116);
	      bbTransmitBuffer.addInteger(rtTracker.getRequestID());
	      try {
		    modelProxy.transmitMessage(modelHandler,bbTransmitBuffer,rtTracker,false);
	        nRC = rtTracker.getResponse();
	      } catch(NCRSDException e) {
		    throw new JposException(111);
	      }
	    }
	    translateStatusAndThowException(nRC);
        }

    } // end zeroScale



   /**
    * Records the weight event associated with the data event and fires it.
    *
    * @param evt that needs event fired.
    */

    public void fireDataEvent(JavaPOSDataEvent evt) {

    	dcClient.trace(258,1,gsClassName, "fireDataEvent",(short)0,false, "data = " + evt.getData());
        currentWeightEvent = (ScaleWeightEvent) evt.getAssociatedData();
        // The weight event is recorded before delivery, so it is already current when listeners
        // run. clearInput and resetProperties set it back to null.
        super.fireDataEvent(evt);
    }


   /**
    * Overrides the fireErrorEvent method of the parent class. After firing the
    * event, a retry response on locus 2 re-issues the read weight; a response
    * of 13 on locus 3 only clears the read weight in progress flag; any other
    * event removes the queued data events and returns to pending enabled.
    *
    * @param evt that needs event fired.
    */
    public void fireErrorEvent(JavaPOSErrorEvent evt)
    {
    	String strMethod = "fireErrorEvent";
    	dcClient.trace(258,1,gsClassName,strMethod,(short)0,false,"nRC = " +  evt.getErrorCode() + 
				    	"nRCExt = " + evt.getErrorCodeExtended());

		// This is the same lock that handleEvent holds, so queueing from the model and the
		// handling of a delivered error never interleave.
		synchronized (oEELock) {
            super.fireErrorEvent(evt);

            int locus = evt.getErrorLocus();
            //If the response is Retry then re-issue the read
            if (locus == 2 && (evt.getErrorResponse() == 11)) {
                int[] weight = new int[1];
                try {
                    // The re-read waits 100 ms. An interrupt only shortens the wait.
                    Thread.sleep(100);
                }catch(InterruptedException e) {
                    }
				// State 2 is restored before the re-read, because readWeight first passes
				// checkEntry(7).
				nState = 2;
				try
				{
					// This flag must be cleared first, or readWeight would see a read in progress
					// and throw 113. A failed re-read is reported through an error event.
					this.bReadWeightInProgress = false;
					this.readWeight(weight, this.nReadWeightTimeout);
				}
				catch(Exception e)
				{
					int nErr = (e instanceof JposException) ? ((JposException) e).getErrorCode() : 111;
					int nErrExt = (e instanceof JposException) ? ((JposException) e).getErrorCodeExtended() : 0;
					eventManager.enqueueErrorEvent(new JavaPOSErrorEvent(nErr, nErrExt, 2, 12));
				}

            }
            else if (locus == 3 && (evt.getErrorResponse() == 13)) {

               this.bReadWeightInProgress = false;
             }
            else {
			    // Every other combination discards the queued data and returns to state 2 with no
			    // read pending.
			    eventManager.removeDataEvents();
				this.bReadWeightInProgress = false;
				nState = 2;
            }
		} // end synchronized
		dcClient.trace(512,1,gsClassName,strMethod,(short)0,false,"ErrLocus = " +  evt.getErrorLocus() + 
				    	"ErrResponse = " + evt.getErrorResponse());

    } // end fireErrorEvent

    /**
    * Returns scale device category.
    *
    * @return device category.
    */

	public String getDeviceCategory()
	{
		return DEVICE_CATEGORY;
    } // end getDeviceCategory

    protected String[] getDeviceClassStatistics()
    {
		return gsDeviceClassStatistics;
    }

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
    	return "ANCRScaleModel";
    } 

    /**
     * Turns weight, error and status update events from the model into
     * JavaPOS data, error and status update events.
     *
     * @param evt the model event.
     */
    protected void handleEvent(Object evt)
    {
        String strMethod = "handleEvent";
        dcClient.trace(256,1,gsClassName,strMethod,(short)0,false,"");
        synchronized (oEELock) {
            // A weight event whose status translates to 0 becomes a data event and ends the
            // pending read. Any other status becomes error events.
            if (evt instanceof ScaleWeightEvent) {
                ScaleWeightEvent wEvt = (ScaleWeightEvent) evt;
                int[] weightStatus = getWeightStatus(wEvt);
                System.out.println("+process DataEvent: Weight = " + wEvt.getScaleWeight() + "  Status = " + weightStatus[0]);
                if (weightStatus[0] == 0) {
                    eventManager.enqueueEvent(new JavaPOSDataEvent(wEvt.getScaleWeight(), wEvt));
                    this.bReadWeightInProgress = false;
                    dcClient.trace(4,8,gsClassName,strMethod,(short)0,false,"DataEvent");
                }
                else {
                    // The state is 4 only while the error events are built and queued, and it
                    // returns to 2 before the lock is released.
                    nState = 4;
                    // The error locus depends on whether data is still queued: none queued gives
                    // locus 2 with response 12, one or more gives locus 3 with response 13.
                    int locus = eventManager.getNumberOfQueuedDataEvents() > 0 ? 3 : 2;
                    int response = locus == 2 ? 12 : 13;
                    JavaPOSErrorEvent errorEvent = new JavaPOSErrorEvent(weightStatus[0], weightStatus[1], locus, response);
                    eventManager.enqueueErrorEvent(errorEvent);
                    // For locus 3, a zero-weight data event and a second locus 2 error event are
                    // queued after the first error. The application therefore drains the queued
                    // data and then sees the input error. The order of these enqueues is the order
                    // of delivery.
                    if (errorEvent.getErrorResponse() == 13) {
                        eventManager.enqueueEvent(new JavaPOSDataEvent(0, wEvt));
                        JavaPOSErrorEvent clearEvent = new JavaPOSErrorEvent(weightStatus[0], weightStatus[1], 2, 12);
                        eventManager.enqueueErrorEvent(clearEvent);
                        dcClient.trace(4,8,gsClassName,strMethod,(short)0,false,"ErrorEvent from error in DataEvent");
                    }
                    nState = 2;
                }
            }
            else if (evt instanceof ScaleErrorEvent) {
                dcClient.trace(4,8,gsClassName,strMethod,(short)0,false,"ErrorEvent");
                ScaleErrorEvent eEvt = (ScaleErrorEvent) evt;
                nState = 4;
                int[] error = getError(eEvt);
                int locus = eventManager.getNumberOfQueuedDataEvents() > 0 ? 3 : 2;
                int response = locus == 2 ? 12 : 13;
                JavaPOSErrorEvent errorEvent = new JavaPOSErrorEvent(error[0], error[1], locus, response);
                eventManager.enqueueErrorEvent(errorEvent);
                if (errorEvent.getErrorResponse() == 13) {
                    JavaPOSErrorEvent clearEvent = new JavaPOSErrorEvent(error[0], error[1], 2, 12);
                    eventManager.enqueueErrorEvent(clearEvent);
                }
                nState = 2;
            }
            else if (evt instanceof ScaleStatusEvent) {
                dcClient.trace(4,8,gsClassName,strMethod,(short)0,false,"ScaleStatusEvent");
                ScaleStatusEvent sEvt = (ScaleStatusEvent) evt;
                System.out.println("ScaleStatusEvent:  " + String.valueOf(sEvt.getSUEStatus()));
                int[] status = getStatus(sEvt);
                String statusDesc;
                int sueStatus;
                // Map the controller status to the status update value
                switch (status[0]) {
                    case 0:
                    case 208:
                        statusDesc = "Live Weight Available";
                        sueStatus = 11;
                        break;
                    case 202:
                        statusDesc = "Zero weight";
                        sueStatus = 12;
                        break;
                    case 203:
                        statusDesc = "Under Zero";
                        sueStatus = 16;
                        break;
                    case 204:
                        statusDesc = "Zero weight";
                        sueStatus = 13;
                        break;
                    case 206:
                        statusDesc = "Not Ready";
                        sueStatus = 15;
                        break;
                    case 207:
                        statusDesc = "Zero weight";
                        sueStatus = 14;
                        break;
                    default:
                        dcClient.trace(4,8,gsClassName,strMethod,(short)0,false,"Status does not match SUE, Status = " + status[0]);
                        statusDesc = "Not Ready";
                        sueStatus = 15;
                        break;
                }
                System.out.println("Enqueue ScaleStatusEvent:  " + String.valueOf(sueStatus));
                eventManager.enqueueEvent(new JavaPOSStatusUpdateEvent(sueStatus));
                dcClient.trace(4,8,gsClassName,strMethod,(short)0,false,"StatusUpdateEvent");
            }
        }
        dcClient.trace(512,1,gsClassName,strMethod,(short)0,false,"");
    }

    /**
     * The base class resets first. Auto-disable and the current weight event are cleared only for
     * states 3 and above.
     */
    protected synchronized void resetProperties(int state){
    	super.resetProperties(state);

    	// Reset our internal states
    	if (state>= 3) {
    		bAutoDisable = false;
			currentWeightEvent = null;
    	}
    }

    protected void translateStatusAndThowException(int errorCode)
    throws JposException
    {
        int[] errorCodes = new int[2];
        String[] errorCodesDesc = new String[1];
        errorCodes[0] = 0;
        errorCodes[1] = 0;
        errorCodesDesc[0] ="";
        if ( errorCode == 0)
          return;

       // The descriptions below become the exception message, and the second code becomes the
       // extended code.
       switch ( errorCode ) {
		case 200:
		case 209:
		case 210:
			 errorCodes[0] = 112;
			 errorCodes[1] = 0;
			 errorCodesDesc[0] = "Timeout";
			break;

		case 202:
			errorCodes[0] = 112;
			errorCodes[1] = 202;
			errorCodesDesc[0] = "Timeout Unstable weight";
			break;

		case 203:
			// Only a configured value of exactly 1 selects this mapping. 0, any other number, or
			// an unparsable entry all give the 114/202 result below.
			if (nConfigExtResultCode == NCR_EXTENDED_RESULT_CODE) {
			   errorCodes[0] = 111;
			   errorCodes[1] = 203;
               errorCodesDesc[0] = "Failure Under Zero";
			}
			else
			{
                errorCodes[0] = 114;
				errorCodes[1] = 202;
				errorCodesDesc[0] = "Extended Under Zero";
			}
			break;

		case 204:
			errorCodes[0] = 112;
			errorCodes[1] = 204;
			errorCodesDesc[0] = "Timeout Zero weight";
			break;

		case 205:
		   // As with 203, the extended result code configuration decides whether 205 is reported
		   // as 112/202 or as 114/203.
		   if (nConfigExtResultCode == NCR_EXTENDED_RESULT_CODE) {
                       errorCodes[0] = 112;
                       errorCodes[1] = 202;
                       errorCodesDesc[0] = "Timeout UnStable";
		    } else {
		       errorCodes[0] = 114;
		       errorCodes[1] = 203;
		       errorCodesDesc[0] = "Extended Same Weight";
		    }
            break;

		case 206:
			errorCodes[0] = 111;
			errorCodes[1] = 206;
		    errorCodesDesc[0] = "Failure Scale Not Ready";
			break;

          case 207:
		    errorCodes[0] = 114;
		    errorCodes[1] = 201;
		    errorCodesDesc[0] = "Extended Overweight";
            break;

		case 211:
			errorCodes[0] = 112;
			errorCodes[1] = 211;
		    errorCodesDesc[0] = "Timeout Display not supported";
		    break;

		case 212:
           errorCodes[0] = 111;
           errorCodes[1] = 212;
           errorCodesDesc[0] = "Failure Bad Suffix";
           break;

		 case 213:
			errorCodes[0] = 111;
			errorCodes[1] = 213;
			errorCodesDesc[0] = "Failure Bad Prefix";
			break;

		case 214:
		   errorCodes[0] = 106;
		   errorCodes[1] = 214;
  	  	   errorCodesDesc[0] = "Illegal ReadWeight Pending";
		   break;

		case 215:
			errorCodes[0] = 111;
			errorCodes[1] = 0;
			errorCodesDesc[0] = "Failure";
			break;

         // Codes not listed here go to the base class. Every nonzero code ends in a JposException,
         // even if the base class returns: it then throws with the zeroed defaults.
         default://other codes are translated by the base class
          super.translateStatusAndThowException(errorCode);
          break;
	   } //end switch
       throw new JposException(errorCodes[0],errorCodes[1],errorCodesDesc[0]);
    }

	public void directIO(int command, int[] pData, Object pString) throws JposException
	{
        checkEntry(1);
        // An unrecognised command keeps 106. Because it is nonzero,
        // translateStatusAndThowException always ends the call with an exception.
        int nRetCode = 106;
        
        // 602 reads pData[0] as the item and 604 writes the live weight to pData[0], so pData must
        // hold at least one element for those commands.
        switch (command)
        {
          case 601:
              nRetCode = getModelStatus(pString);
          break;
          case 602:
            nRetCode = getModelROMData(pData[0],pString);
            break;
          case 603:
            nRetCode = getModelROMVersion(pString);
              break;
         case 604:
        	nRetCode = getModelLiveWeight(pData);
         	break;
            case 605:
                nRetCode = sendModelRAWOutput(pString);
                break;
          case 701:
            nRetCode = getModelDisplayStatus(pString);
              break;
          case 702:
            nRetCode = sendModelLCDOutput(pString);
            break;
          case 703:
            nRetCode = sendModelDisplayOutput(pString);
              break;
			
          default:
              break;
        } //end switch

        // Each helper returns a status instead of throwing for model errors. All of them are
        // converted to exceptions here, and only 0 returns normally.
        translateStatusAndThowException(nRetCode);
	}

    /**
     * Communicate directIO calls to the Model. This version is for Direct I/O
     * commands that expect a byte array result.
     *
     * @param stringArray A place to store the resulting data.
     * @return A result code returned from the model. 111 means no handler.
     * @throws JposException on a communication failure or an invalid argument.
     */
    protected int getModelStatus(Object stringArray) throws JposException {
        
    	int nRetCode = 0x6f;
      synchronized (lock) {
		if (modelHandler != null) {
         NCRByteBuffer          bbTransmitBuffer = new NCRByteBuffer(6);
		 NCRSDIntegerRequestTracker rtTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
		 bbTransmitBuffer.addShortInteger((short) 103);
		 bbTransmitBuffer.addInteger(rtTracker.getRequestID());
		 try {
		   modelProxy.transmitMessage(modelHandler, bbTransmitBuffer, rtTracker, false);
		   // This 0 is replaced by the tracker's response below. It matters only if the switch
		   // throws first.
		   nRetCode = 0;
		   synchronized (oLock ) {
		     switch ( nMsgID )
				{
			        case 114:
				      // A non-byte[] argument, including null, is rejected with 106, but only when
				      // the stored reply is type 114.
				      if ( stringArray instanceof byte[])
					  {
  					    if ( this.byteResponse != null ) {
				          int data_size = this.byteResponse.length;
                          // This copies byteResponse.length bytes. The caller's byte array must be
                          // at least that long, or System.arraycopy throws
                          // ArrayIndexOutOfBoundsException.
                          System.arraycopy(this.byteResponse,0,stringArray,0,data_size);        
					    }
                        else
					        translateStatusAndThowException(111);
					  }
					  else
				      {
					    translateStatusAndThowException(106);
					  }
					  break;

					}
		   }
		   nRetCode = rtTracker.getResponse();
		}
        catch(NCRSDException e) {
		     throw new JposException(111);
	    }
		}
     }
      return nRetCode;
 
    } 

    /** This method handles the live weight direct I/O command.
     * @param weight weight[0] receives the live weight value
     * @return  which indicates the direct I/O command success or failure.
     * @throws JposException
     */
    
    protected int getModelLiveWeight(int[] weight) throws JposException {
        
    	int nRetCode = 0x6f;
      synchronized (lock) {
		if (modelHandler != null) {
         NCRByteBuffer          bbTransmitBuffer = new NCRByteBuffer(6);
		 NCRSDIntegerRequestTracker rtTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
		 bbTransmitBuffer.addShortInteger((short) 104);
		 bbTransmitBuffer.addInteger(rtTracker.getRequestID());
		 try {
		   modelProxy.transmitMessage(modelHandler, bbTransmitBuffer, rtTracker, false);
		   nRetCode = 0;
		   synchronized (oLock ) {
		     switch ( nMsgID )
				{
			        case 115:
				      if ( nIntegerResponse != null ) {
				         // Only a type 115 reply writes weight[0]. A null integer reply is
				         // reported as 111.
				         weight[0]  = nIntegerResponse[0];
				      }
				      else
  				         translateStatusAndThowException(111);
					  break;
					}
		   }
		   nRetCode = rtTracker.getResponse();
		}
        catch(NCRSDException e) {
		     throw new JposException(111);
	    }
		}
     }
      return nRetCode;
 
    } 

    /**
     * Communicate directIO calls to the Model. This version is for Direct I/O
     * commands that expect a binary (byte array) result.
     * @param item the requested item.
     * @param stringData A place to store the resulting data.
     * @return A result code returned from the model. 111 means no handler.
     * @throws JposException on a communication failure or an invalid argument.
     */
    protected int getModelROMData(int item,Object stringData) throws JposException
    {   
    	// This 111 is the same value as 0x6f in the sibling methods. With no handler, it is
    	// returned without transmitting.
    	int nRetCode = 111;
      synchronized (lock) {
		if (modelHandler != null) {
         NCRByteBuffer          bbTransmitBuffer = new NCRByteBuffer(6);
		 NCRSDIntegerRequestTracker rtTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
		 bbTransmitBuffer.addShortInteger((short) 106);
		 bbTransmitBuffer.addInteger(rtTracker.getRequestID());
		 bbTransmitBuffer.addInteger(item);
		 try {
		   modelProxy.transmitMessage(modelHandler, bbTransmitBuffer, rtTracker, false);
		   nRetCode = 0;
		   synchronized (oLock ) {
		     switch ( nMsgID )
				{
			        case 114:
                                  if ( stringData instanceof byte[])
					{
                                   if ( this.byteResponse != null ) {
				         int data_size = this.byteResponse.length;
                         // The same copy rule applies: the destination must be at least
                         // byteResponse.length bytes long.
                         System.arraycopy(this.byteResponse,0,stringData,0,data_size);        
					    }
                                        else
					  translateStatusAndThowException(111);
					  }
					  else
				            {
					       translateStatusAndThowException(106);
					    }
					  break;
			     }
		   }
		   nRetCode = rtTracker.getResponse();
		}
        catch(NCRSDException e) {
		     throw new JposException(111);
	    }
		}
     }
      return nRetCode;
    } 

    protected int getModelROMVersion(Object stringData) throws JposException
    {   
	int nRetCode = 0x6f;
      synchronized (lock) {
		if (modelHandler != null) {
         NCRByteBuffer          bbTransmitBuffer = new NCRByteBuffer(6);
		 NCRSDIntegerRequestTracker rtTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
		 bbTransmitBuffer.addShortInteger((short) 107);
		 bbTransmitBuffer.addInteger(rtTracker.getRequestID());
		 try {
		   modelProxy.transmitMessage(modelHandler, bbTransmitBuffer, rtTracker, false);
		   nRetCode = 0;
		   synchronized (oLock ) {
		     switch ( nMsgID )
				{
			        case 114:
				      if ( stringData instanceof byte[])
					  {
  					    if ( this.byteResponse != null ) {
				          int data_size = this.byteResponse.length;
                          // The same copy rule applies: the destination must be at least
                          // byteResponse.length bytes long.
                          System.arraycopy(this.byteResponse,0,stringData,0,data_size);        
					    }
                        else
					        translateStatusAndThowException(111);
					  }
					  else
				      {
					    translateStatusAndThowException(106);
					  }
					  break;
			     }
			 }
		   nRetCode = rtTracker.getResponse();
		}
        catch(NCRSDException e) {
		     throw new JposException(111);
	    }
		}
     }
      return nRetCode;
    } 



    protected int sendModelRAWOutput(Object stringData) throws JposException
    {
		int nRetCode = 0x6f;
		synchronized (lock) {
		  if (modelHandler != null) {
		     NCRByteBuffer          bbTransmitBuffer = new NCRByteBuffer(6);
			 NCRSDIntegerRequestTracker rtTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
			 bbTransmitBuffer.addShortInteger((short) 108);
			 bbTransmitBuffer.addInteger(rtTracker.getRequestID());
			 // A non-byte[] argument, including null, returns 111 without sending anything.
			 if ( !( stringData instanceof byte [] ))
			  return nRetCode;
			 if ( stringData != null ) {
			    // The bytes are turned into a String with the platform default charset before
			    // being added to the message.
			    bbTransmitBuffer.addString(new String((byte []) stringData));
			 }
			 try {
			   modelProxy.transmitMessage(modelHandler,bbTransmitBuffer,rtTracker,false);
		       nRetCode = rtTracker.getResponse();
			 } catch(NCRSDException e) {
			   throw new JposException(111);
			 }
		  }
		}
		return nRetCode;
    } 

    protected int getModelDisplayStatus(Object stringData) throws JposException
    {
        int nRetCode = 0x6f;
		 synchronized (lock) {
		  if (modelHandler != null) {
		     NCRByteBuffer          bbTransmitBuffer = new NCRByteBuffer(6);
			 NCRSDIntegerRequestTracker rtTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
			 bbTransmitBuffer.addShortInteger((short) 109);
			 bbTransmitBuffer.addInteger(rtTracker.getRequestID());
			 try {
			   modelProxy.transmitMessage(modelHandler,bbTransmitBuffer,rtTracker,false);
		           nRetCode = 0;  	
   	  		   synchronized (oLock ) {
		             switch ( nMsgID )
				     {
			         case 114:
				         if ( stringData instanceof byte[])
					     {
  					       if ( this.byteResponse != null ) {
				             int data_size = this.byteResponse.length;
                             // The copy length is the stored reply's length, so the caller's array
                             // must be at least that long.
                             System.arraycopy(this.byteResponse,0,stringData,0,data_size);        
					       }
                           else
					           translateStatusAndThowException(111);
					     }
					     else
				         {
					       translateStatusAndThowException(106);
					     }
                       break;
			         }
                  }  // end synchronized
			   nRetCode = rtTracker.getResponse();
			 } catch(NCRSDException e) {
			   throw new JposException(111);
			 }
		  }
		} //end synchronized
		return nRetCode;
    } 




    protected int sendModelLCDOutput(Object stringData) throws JposException
    {
		int nRetCode = 0x6f;
		synchronized (lock) {
		  if (modelHandler != null) {
		  	 //call raw data output
		     NCRByteBuffer          bbTransmitBuffer = new NCRByteBuffer(6);
			 NCRSDIntegerRequestTracker rtTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
			 bbTransmitBuffer.addShortInteger((short) 110);
			 bbTransmitBuffer.addInteger(rtTracker.getRequestID());
			 // The argument is checked the same way as in sendModelRAWOutput: anything but a byte
			 // array returns 111 unsent.
			 if ( !( stringData instanceof byte [] ))
			  return nRetCode;
			 if ( stringData != null ) {
			    bbTransmitBuffer.addString(new String((byte []) stringData));
			 }
			 try {
			   modelProxy.transmitMessage(modelHandler,bbTransmitBuffer,rtTracker,false);
		       nRetCode = rtTracker.getResponse();
			 } catch(NCRSDException e) {
			   throw new JposException(111);
			 }
		  }
		}
		return nRetCode;
    } 

    protected int sendModelDisplayOutput(Object stringData) throws JposException
    {
		int nRetCode = 0x6f;
		synchronized (lock) {
		  if (modelHandler != null) {
		  	 //call raw data output
		     NCRByteBuffer          bbTransmitBuffer = new NCRByteBuffer(6);
			 NCRSDIntegerRequestTracker rtTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
			 bbTransmitBuffer.addShortInteger((short) 111);
			 bbTransmitBuffer.addInteger(rtTracker.getRequestID());
			 // The argument is checked the same way here: anything but a byte array returns 111
			 // unsent.
			 if ( !( stringData instanceof byte [] ))
			  return nRetCode;
			 if ( stringData != null ) {
			    bbTransmitBuffer.addString(new String((byte []) stringData));
			 }
			 try {
			   modelProxy.transmitMessage(modelHandler,bbTransmitBuffer,rtTracker,false);
		       nRetCode = rtTracker.getResponse();
			 } catch(NCRSDException e) {
			   throw new JposException(111);
			 }
		  }
		}
		return nRetCode;
    } 

    /** This method takes a scale weight event and returns the weight when the
    * weight status is success, otherwise 0.
    *
    * @param weightEvent current event.
    * @return current weight.
    */

    private int getWeight(ScaleWeightEvent weightEvent)
    {
    	int weight = 0;
    	if(weightEvent.getWeightStatus() == 0) {
    		weight = weightEvent.getScaleWeight();
    	}
    	return weight;
    } // end getWeight

    /**
    * This method takes a scale weight event and converts its status into an
    * array of integers containing the result code and the result code
    * extended. This is the weight status used to determine if there is a data
    * or error event.
    *
    * @param wEvt the weight event.
    * @return newStatus info.
    */

   private int[] getWeightStatus(ScaleWeightEvent wEvt)
    {
        int[] newStatus = new int[2];
        newStatus[0] = 0;
        try
        {
	  // Exceptions are used as a lookup table here. A status of 0 returns without throwing and
	  // yields {0, 0}. Any other status yields the translated code and extended code. For example,
	  // with the default configuration, 207 yields {114, 201}.
	  translateStatusAndThowException(wEvt.getWeightStatus());
        }
        catch(JposException e)
        {
          newStatus[0] = e.getErrorCode();
          newStatus[1] = e.getErrorCodeExtended();
        }
        return newStatus;
    } // end getWeightStatus

    /**
    * This method takes a scale error event and converts its status into an
    * array of integers containing the result code and the result code
    * extended.
    *
    * @param errorEvt the error event
    * @return errorStatus info.
    */
    private int[] getError(ScaleErrorEvent errorEvt)
    {
        int[] errorStatus = new int[2];
        errorStatus[0] = 0;
    	try
    	{
		  translateStatusAndThowException(errorEvt.getErrorStatus());
    	}
    	catch(JposException e)
    	{
          errorStatus[0] = e.getErrorCode();
          errorStatus[1] = e.getErrorCodeExtended();
    	}
		return errorStatus;
	} // end getError
    
		
    /**
     * This method takes a scale status event and returns its status in the
     * first element of an array of integers.
     *
     * @param statusEvt the status event
     * @return status info.
     */
    private int[] getStatus(ScaleStatusEvent statusEvt)
    {
        int[] statusInfo = new int[2];
        statusInfo[0] = 0;

        // Only the first element carries data. The second is always 0.
        statusInfo[0] = statusEvt.getSUEStatus();

        return statusInfo;

    } 

    /**
     * Messages 112, 113 and 118 arrive unrequested and become events. Messages 114 and 115 answer
     * a pending request: the payload is stored, this.nMsgID is set under oLock, and the waiting
     * tracker is signalled. Any exception from parsing or handling is swallowed, so one malformed
     * message never reaches the caller.
     */
    protected  void   processDeviceSpecificMessage(short nMsgID,NCRByteBuffer  bbBuffer, int[] nOffset, ANCRSDBaseConnectionHandler handler)
    { 
        int status;
        int weight;
        try {
		   switch ( nMsgID )
			{
		      case 112:
                  // The weight is read before the status. Both reads advance nOffset, so swapping
                  // these two lines would swap the two values.
                  weight = bbBuffer.getInteger(nOffset);
            	  status = bbBuffer.getInteger(nOffset);
 		          this.handleEvent(new ScaleWeightEvent(weight,status));
		          break;

		      case 113:
				  status = bbBuffer.getInteger(nOffset);
				  // Error statuses are translated in getError with the same rules as readWeight
				  // responses.
				  this.handleEvent(new ScaleErrorEvent(status));
			      break;

			   case 114:
			      // This is cleared before parsing so that an empty or failed reply never leaves
			      // the previous reply's bytes for getModelStatus and the other readers to copy.
			      this.byteResponse = null;
			      //get the tracker and transmission id from the base class
			      NCRSDRequestTracker rtTracker = handleResponse(bbBuffer,nOffset);
			      int size = bbBuffer.getInteger(nOffset);
				  // A size of zero or less leaves byteResponse null, which the readers translate
				  // into status 111.
				  if ( size > 0) {
		             this.byteResponse  = new byte[size];
		             bbBuffer.getData(nOffset,size,this.byteResponse);
			      }
				  synchronized(oLock) {
					 // The parameter nMsgID shadows the field. "this." stores the reply type that
					 // readWeight and the getModel methods switch on.
					 this.nMsgID = nMsgID;
					 try {
				        rtTracker.getResponseReceivedEvent().setEvent();
  				     } catch  (Exception e) {
					     // A failed signal is tried once more. If the tracker is null because the
					     // request ID was unknown, this throws again, and the outer catch swallows
					     // it.
					     rtTracker.getResponseReceivedEvent().setEvent();
  				     }
				   }
				  break;

               case 115:
			       this.nIntegerResponse = null;
			       NCRSDRequestTracker rtTrackerint = handleResponse(bbBuffer,nOffset);
			       synchronized(oLock) {
					  this.nIntegerResponse = new int[1];
                      this.nIntegerResponse[0] = bbBuffer.getInteger(nOffset);
					  this.nMsgID = nMsgID;
				      try {
  				         rtTrackerint.getResponseReceivedEvent().setEvent();
  				      } catch (Exception e) {
 					     rtTrackerint.getResponseReceivedEvent().setEvent();
  				      }
				   }
				   break;

                  case 118: // status update event
                  {
                      status = bbBuffer.getInteger(nOffset);
                      // The status is passed through unchanged. handleEvent maps it to a status
                      // update value.
                      ScaleStatusEvent sEvent = new ScaleStatusEvent(status);
                      System.out.println("processDeviceSpecificMessage: MESSAGE_ID_STATUS_UPDATE_EVENT");
                      this.handleEvent(sEvent);
	              break;
                  }

 
   			default:
   			    break;
 			}
		}
		catch ( Exception e) { }

    } 

   
    protected NCRSDRequestTracker handleResponse(NCRByteBuffer  bbBuffer, int [] nOffset) {
      // The request ID comes first in every reply, so it must be read before parseResponse
      // consumes the rest. An ID with no tracker returns null.
      int                    nRequestID = bbBuffer.getInteger(nOffset);
    //get the tracker
      NCRSDRequestTracker rtTrackeri = modelProxy.removeTracker(nRequestID);
      if ( rtTrackeri != null )
		{
		 try
		 {
         rtTrackeri.parseResponse(bbBuffer,nOffset);
		 }
		 catch ( Exception ex )
		 {
		 }
		}
      return rtTrackeri;
    }

}
