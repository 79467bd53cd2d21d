package com.norsarel.retail.jpos.services.signaturecapture;

import com.norsarel.retail.jpos.services.ANCRExclusiveService;
import com.norsarel.retail.jpos.services.JavaPOSDataEvent;
import com.norsarel.retail.jpos.services.JavaPOSDirectIOEvent;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

import java.awt.Point;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.SignatureCaptureService110;

/**************************************************************************************
 * <P> 
 * This JavaPOS Signature Capture device service class is the class that the JavaPOS
 * application directly uses to make JavaPOS requests through the JavaPOS Signature
 * Capture device interface. Requests are forwarded to the model layer through the
 * model proxy and the connected model handler.
 * </P>
 *************************************************************************************/

public class SignatureCaptureService extends ANCRExclusiveService implements SignatureCaptureService110
{
    /**
     * Defines the device category of the device.
     */
    private static final String DEVICE_CATEGORY                                         = "SignatureCapture";

	// Defines the format type of the sig cap response data
	private static final int FORMAT_PACKET 					                            = 5;
	/**
	 * Only FORMAT_CMP selects decompress. Every other value, FORMAT_PACKET included, is decoded as
	 * packet data.
	 */
	private static final int FORMAT_CMP					                            = 7;

	// Holds a reference to the currently received data
	private SigCapDataEvent        currentDataEvent;

	// Used to access SigCap resource strings
	private ResourceBundle  scResources;

	// Internal hold truth properties
	private boolean			bAutoDisable;
    private Object          oEELock;

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public SignatureCaptureService()
    {
		sDeviceServiceDescription = strResources.getString("SignatureCaptureDesc");
		// JavaPOS version encoding major*1000000 + minor*1000 + build: 1*1000000 + 10*1000 + 0
		// gives 1.10.0, matching SignatureCaptureService110.
		nDeviceServiceVersion     = 1010000;

		// A missing bundle is swallowed so construction still completes.
		try
		{
			scResources = ResourceBundle.getBundle("com.norsarel.retail.jpos.res.SignatureCaptureServiceResources", Locale.getDefault());
		}
		catch (MissingResourceException mre) { } // No custom error messages will be used
		
		// Mode 3 is the only mode in which this class clears its own state: the current data event
		// and AutoDisable.
		resetProperties(3);
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public boolean getCapDisplay() throws JposException
    {
        checkEntry(1);
        // Capabilities are read from the model layer on every call, not cached here.
        return getNumericProperty(INCRSignatureCaptureModelLayerConst.NUM_PROP_ID_SUPPORTS_PROPER_DISPLAY) != 0;
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public boolean getCapRealTimeData() throws JposException
    {
        checkEntry(1);
        return getNumericProperty(INCRSignatureCaptureModelLayerConst.NUM_PROP_ID_SUPPORTS_PROPER_REAL_TIME_DATA) != 0;
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public boolean getCapUserTerminated() throws JposException
    {
        checkEntry(1);
        return getNumericProperty(INCRSignatureCaptureModelLayerConst.NUM_PROP_ID_SUPPORTS_PROPER_USER_TERMINATED) != 0;
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public boolean getAutoDisable() throws JposException
    {
		checkEntry(1);
        // AutoDisable is kept only in this object and is never sent to the model layer.
        return bAutoDisable;
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public void setAutoDisable(boolean autoDisable) throws JposException
    {
		checkEntry(1);
        this.bAutoDisable = autoDisable;
        eventManager.setServiceAutoDisable(autoDisable);
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public int getDataCount() throws JposException
    {
		checkEntry(1);

        int nDataCount = 0; // Initialize to zero

        // Return the total number of queued data events
        return eventManager.getNumberOfQueuedDataEvents();
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public boolean getDataEventEnabled() throws JposException
    {
		checkEntry(1);
        return eventManager.areDataEventsEnabled();
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException
    {
		checkEntry(1);
        eventManager.setDataEventsEnabled(dataEventEnabled);
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public int getMaximumX() throws JposException
    {
        checkEntry(1);
        return getNumericProperty(INCRSignatureCaptureModelLayerConst.NUM_PROP_ID_MAXIMUM_X);
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public int getMaximumY() throws JposException
    {
        checkEntry(1);
        return getNumericProperty(INCRSignatureCaptureModelLayerConst.NUM_PROP_ID_MAXIMUM_Y);
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public Point[] getPointArray() throws JposException
    {
		checkEntry(1);

        // Returns data from the most recently fired data event. With none, an empty array is
        // returned instead of null.
        if(currentDataEvent != null) return currentDataEvent.getPointData();
        else                         return new Point[0];
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public byte[] getRawData() throws JposException
    {
		checkEntry(1);

        if(currentDataEvent != null) return currentDataEvent.getRawData();
        else                         return new byte[0];
    }
    
    /**
     * Satisfies JavaPOS specification requirement.
     */
    public boolean getRealTimeDataEnabled() throws JposException
    {
		checkEntry(1);
        return getNumericProperty(INCRSignatureCaptureModelLayerConst.NUM_PROP_ID_REAL_TIME_DATA) != 0;
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public void setRealTimeDataEnabled(boolean realTimeDataEnabled) throws JposException
    {
		checkEntry(1);

        // Stored on the model layer as 1 or 0.
        setNumericProperty(INCRSignatureCaptureModelLayerConst.NUM_PROP_ID_REAL_TIME_DATA, (realTimeDataEnabled ? 1 : 0));
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public void beginCapture(String formName) throws JposException
    {
		checkEntry(7);

        // Holding lock keeps this request from interleaving with other requests that also hold it.
        synchronized(lock)
        {
            // With no model handler the call does nothing and reports no error.
            if(modelHandler != null)
            {
				// Two IDs are used: reqTracker receives the immediate acknowledgement of the send,
				// and respTracker receives the later completion status.
				NCRSDIntegerRequestTracker reqTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
				NCRSDIntegerRequestTracker respTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

				// Sized for a 10-byte header: a 2-byte message ID plus two 4-byte request IDs.
				// formName is appended after it.
				NCRByteBuffer msgBuffer = new NCRByteBuffer((Short.SIZE / 8) + ((Integer.SIZE / 8) * 2));
				msgBuffer.addShortInteger(INCRSignatureCaptureModelLayerConst.MESSAGE_ID_DO_BEGIN_CAPTURE);
				msgBuffer.addInteger(reqTracker.getRequestID());
				msgBuffer.addInteger(respTracker.getRequestID());
				msgBuffer.addString(formName);

				// Track a response
				modelProxy.trackRequest(respTracker);

                // respTracker is registered before transmitting, so a completion that arrives
                // quickly still finds its tracker.
                int response;
                try
                {
                    modelProxy.transmitMessage(modelHandler, msgBuffer, reqTracker, false);
					response = reqTracker.getResponse();
                }
                // Something went wrong so throw an exception
                catch (NCRSDException exc) 
                { 
					// Unregister the response tracker so a failed send leaves nothing tracked in
					// the proxy.
					modelProxy.removeTracker(respTracker.getRequestID());
                    throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), exc); 
                }

				// Acknowledged?
				if (response == 0)
				{
                	// Wait for a response
                	if(respTracker.getResponseReceivedEvent().waitEvent(-1) == true)
                  	{
                    	// The completion status is passed to translateStatusAndThowException just
                    	// like a nonzero acknowledgement.
                    	response = respTracker.getResponse();
                  	}
                  	// We never got a response
                  	else
                  	{
                    	// If the wait returns false, report JPOS_E_TIMEOUT and drop the tracker,
                    	// because no completion will be consumed.
                    	response = JposConst.JPOS_E_TIMEOUT;

                    	// Remove it from the tracked responses so the model proxy doesn't have a memory leak
                    	modelProxy.removeTracker(respTracker.getRequestID());
                  	}
                  	
					// Throw an exception based on the status, if needed
					translateStatusAndThowException(response);
				}
				else
				{
					////////////////////////////////////////////////////////
					// Request did not succeed... remove the tracker
					////////////////////////////////////////////////////////
					modelProxy.removeTracker(respTracker.getRequestID());

					// Throw an exception based on the status, if needed
					translateStatusAndThowException(response);
				}
           	}
        }
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public void clearInput() throws JposException
    {
		checkEntry(3);

        // Local and queued data are discarded before the model layer is told, and outside lock.
        currentDataEvent = null;
        eventManager.removeDataEvents();
        
        synchronized(lock)
        {
            if(modelHandler != null)
            {
                NCRSDIntegerRequestTracker reqTracker  = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
				// 6 bytes: a 2-byte message ID and one 4-byte request ID. Only the immediate
				// acknowledgement is checked, with no response tracker.
				NCRByteBuffer msgBuffer = new NCRByteBuffer((Short.SIZE / 8) + (Integer.SIZE / 8));
				// Clear input message
				msgBuffer.addShortInteger((short) 10);
				msgBuffer.addInteger(reqTracker.getRequestID());

				try
				{
					modelProxy.transmitMessage(modelHandler, msgBuffer, reqTracker, false);
					// A nonzero acknowledgement becomes JPOS_E_FAILURE directly, without
					// translating the status.
					if(reqTracker.getResponse() != 0)
					{
						throw new JposException(JposConst.JPOS_E_FAILURE);
					}
				}
				catch(NCRSDException exc)
				{
                    throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), exc);
				}
            }
        }
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public void clearInputProperties() throws JposException
    {
		checkEntry(3);

        synchronized(lock)
        {
             // Only the delivered event is cleared. Queued data events stay in the event manager.
             currentDataEvent = null;
        }
    }

    /**
     * Satisfies JavaPOS specification requirement.
     */
    public void endCapture() throws JposException
    {
		checkEntry(7);
        
        synchronized(lock)
        {
            if(modelHandler != null)
            {
				NCRSDIntegerRequestTracker reqTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
				NCRSDIntegerRequestTracker respTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

				// Same 10-byte layout as beginCapture, with no trailing string.
				NCRByteBuffer msgBuffer = new NCRByteBuffer((Short.SIZE / 8) + ((Integer.SIZE / 8) * 2));
				msgBuffer.addShortInteger(INCRSignatureCaptureModelLayerConst.MESSAGE_ID_DO_END_CAPTURE);
				msgBuffer.addInteger(reqTracker.getRequestID());
				msgBuffer.addInteger(respTracker.getRequestID());

				// Track a response
				modelProxy.trackRequest(respTracker);

                // Both the acknowledgement and the completion status flow into the single
                // translate call at the end.
                int response;
                try
                {
                    modelProxy.transmitMessage(modelHandler, msgBuffer, reqTracker, false);
					response = reqTracker.getResponse();
                }
                // Something went wrong so throw an exception
                catch (NCRSDException exc) 
                { 
                	modelProxy.removeTracker(respTracker.getRequestID());
                    throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), exc); 
                }

				// Acknowledged?
				if(response == 0)
				{
                	// Wait for a response
                	if(respTracker.getResponseReceivedEvent().waitEvent(-1) == true)
                  	{
                    	response = respTracker.getResponse();
                  	}
                  	// We never got a response
                  	else
                  	{
                    	response = JposConst.JPOS_E_TIMEOUT;

                    	// Remove it from the tracked responses so the proxy doesn't have a memory leak
                    	modelProxy.removeTracker(respTracker.getRequestID());
                  	}
				}
				else
				{
					////////////////////////////////////////////////////////
					// Request did not succeed... remove the tracker
					////////////////////////////////////////////////////////
					modelProxy.removeTracker(respTracker.getRequestID());
				}

                // Throw an exception based on the status, if needed
                translateStatusAndThowException(response);
            }
        }
    }

    /**
     * Satisfies JavaPOS specification requirement.
     * NCRDIO_SIGCAP_PASSTHROUGH - command packet send as it came in from the application. We do not do any special
     * 		processing to it at this level.
     */
    public void directIO(int command, int[] data, Object obj) throws JposException
    {
		checkEntry(1);
		
		// These stay JPOS_SUCCESS unless the command is unrecognised.
		int nErrorCode            = JposConst.JPOS_SUCCESS;
		int nErrorCodeExtended    = JposConst.JPOS_SUCCESS;

		// Initialize our error text as an array with a single position
		String[] pErrorText = new String[1];
		
		pErrorText[0] = new String();

		switch(command)
		{
			// obj must be a ByteBuffer with a backing array, and data must be non-null with at
			// least one element. Otherwise JPOS_E_ILLEGAL is thrown.
			case INCRSignatureCaptureConst.NCRDIO_SIGCAP_PASSTHROUGH:
			{
				// Ensure the object contains a byte buffer so it's safe to cast it...
				if(obj instanceof ByteBuffer == true)
				{
					ByteBuffer buffer = (ByteBuffer)obj;

					// Validate the int array
					validateIntArray(data);
					if(data[0] == 2 && data.length < 2) { throw new JposException(JposConst.JPOS_E_ILLEGAL, strResources.getString("Illegal")); }

					// Validate the ByteBuffer...
					validateBufferHasData(buffer);

					doAddPassThroughCommand(data, buffer);
				}
				else { throw new JposException(JposConst.JPOS_E_ILLEGAL, strResources.getString("Illegal")); }

				break;
			}
			
			// An unknown command raises JPOS_E_ILLEGAL with an empty message text.
			default:
			{
				nErrorCode = JposConst.JPOS_E_ILLEGAL;
				break;
			}
		}

		// Raise an exception if needed
		if(nErrorCode != JposConst.JPOS_SUCCESS) { throw new JposException(nErrorCode, nErrorCodeExtended, pErrorText[0]); }
    }

    /**
     * We override this so we can capture the current one.
     */
    public void fireDataEvent(JavaPOSDataEvent dataEvent)
    {
		// Stored before super fires the event, so getPointArray and getRawData called from a
		// listener see this event's data. Associated data of any other type fails the cast.
		currentDataEvent = (SigCapDataEvent)dataEvent.getAssociatedData();
		super.fireDataEvent(dataEvent);
    }

    /**
     * Satisfies ANCRService requirement.
     */
    public String getDeviceCategory()
    {
        return DEVICE_CATEGORY;
    }

    protected byte getDeviceSpecificProtocolMajorVersion()
    {
        return INCRSignatureCaptureModelLayerConst.PROTOCOL_MAJOR_VERSION;
    }

    protected byte getDeviceSpecificProtocolMinorVersion()
    {
        return INCRSignatureCaptureModelLayerConst.PROTOCOL_MINOR_VERSION;
    }

    protected String getModelLayerInterface()
    {
        return INCRSignatureCaptureModelLayerConst.MODEL_LAYER_INTERFACE_NAME;
    }

	/**
	 * Satisfies requirement of base class model proxy implementation.
	 * <P>
     * This method is called from the message receiver thread. If this method takes
     * too long to return the system could appear unresponsive.
     * </P>
	 */
	protected void processDeviceSpecificMessage(short messageID, NCRByteBuffer buffer, int[] sizeRead, ANCRSDBaseConnectionHandler source)
	{
		// Message IDs other than these two are ignored.
		switch(messageID)
		{
			case INCRSignatureCaptureModelLayerConst.MESSAGE_ID_SIGCAP_DATA:
			{
				handleSigCapData(buffer, sizeRead);
				break;
			}

			case INCRSignatureCaptureModelLayerConst.MESSAGE_ID_SIGCAP_DIRECTIO_DATA:
			{
				handleDirectIOData(buffer, sizeRead);
				break;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Event handling 
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Used to handle raw data events that come in from the device controller
	 * portion of the model layer.
	 */
	private void handleSigCapData(NCRByteBuffer buffer, int[] sizeRead)
	{
		// Runs on the message receiver thread. Any exception discards the message, so no event is
		// queued for it.
		try
		{
			// The payload follows the message ID and a 4-byte format integer. For example, a used
			// size of 106 gives a 100-byte data array.
			byte[] responseData = new byte[buffer.getUsedSize() - sizeRead[0] - (Integer.SIZE / 8)];
			// Get the format type which will determine if the data sig cap data sent is packet or cmp data.
			int nFormatType = buffer.getInteger(sizeRead);
			// Get the response data
			buffer.getData(sizeRead, responseData);
			// Capture the response data
			SigCapDataEvent scEvent = new SigCapDataEvent(responseData);

			// Make a data event and add it to the proxy's queue
			Point[] pointData;
			Signature sigData = new Signature();
			// Format type cmp
			if(nFormatType == FORMAT_CMP) pointData = sigData.decompress(responseData, responseData.length);
			// Any other format type is handled as packet data
			else pointData = sigData.decompressPacket(responseData, responseData.length);
			
			scEvent.setPointData(pointData);
			// Queued with status 0. currentDataEvent changes only when the event manager later
			// fires this through fireDataEvent.
			eventManager.enqueueEvent(new JavaPOSDataEvent(0, scEvent));
		}
		catch(Exception exc) 
		{ 
		}
	}
	
	private void handleDirectIOData(NCRByteBuffer buffer, int[] sizeRead)
	{
		try
		{
			// Everything after the message ID is copied into the DirectIO event payload.
			byte[] responseData = new byte[buffer.getUsedSize() - sizeRead[0]];
			buffer.getData(sizeRead, responseData);

			// Fire a directIO event to the JPOS application
			eventManager.enqueueEvent(new JavaPOSDirectIOEvent(102, 0, ByteBuffer.wrap(responseData)));
		}
		catch(Exception exc) 
		{ 
		}
	}
	
	
    /**
     * Satisfies JavaPOS specification requirement.
     */
	
    protected void resetProperties(int nInitializationMode)
    {
		super.resetProperties(nInitializationMode);

		// Other modes only run the base class reset.
		if(nInitializationMode == 3)
		{
			currentDataEvent  = null;

			// Internal use only
			bAutoDisable      = false;
		}
    }
    
	///////////////////////////////////////////////////////////////////////////////
	// Attempts to execute a passthrough command to the device
	///////////////////////////////////////////////////////////////////////////////
	/**
	 * The underlying implementation of the directIO call that will handle passthrough command requests.
	 * @param data
	 * @param buffer
	 * @throws JposException
	 */
	private void doAddPassThroughCommand(int[] data, ByteBuffer buffer) throws JposException
	{
        if(modelHandler != null)
        {
			NCRSDIntegerRequestTracker reqTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
			NCRSDIntegerRequestTracker respTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

			// Get the data from the buffer
			byte[] buff = buffer.array();
			
			// array() yields the entire backing array, ignoring position and limit, and all of it
			// is sent. The size is 2 + 4*4 + length, so a 20-byte array gives 38 bytes.
			NCRByteBuffer msgBuffer = new NCRByteBuffer((Short.SIZE / 8) + ((Integer.SIZE / 8) * 4) + buff.length);
			msgBuffer.addShortInteger(INCRSignatureCaptureModelLayerConst.MESSAGE_ID_DO_DIO_PASSTHROUGH);
			msgBuffer.addInteger(reqTracker.getRequestID());
			msgBuffer.addInteger(respTracker.getRequestID());
			// data[0] is always sent. data[1] is read and sent only when data[0] is 2, so the
			// array then needs two elements.
			msgBuffer.addInteger(data[0]);
			// The second value is only sent along when the first one is 2
			if(data[0] == 2) msgBuffer.addInteger(data[1]);
			msgBuffer.addData(buff);

			// Track a response
			modelProxy.trackRequest(respTracker);
			
			int response;
			try
			{
				modelProxy.transmitMessage(modelHandler, msgBuffer, reqTracker, false);
				response = reqTracker.getResponse();
			}
			// Something went wrong so throw an exception
			catch (NCRSDException exc) 
			{ 
				modelProxy.removeTracker(respTracker.getRequestID());
				throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), exc); 
			}

			// Acknowledged?
			if (response == 0)
			{
			  	// Wait for a response
			  	if(respTracker.getResponseReceivedEvent().waitEvent(-1) == true)
			    {
			      	response = respTracker.getResponse();
			    }
			    // We never got a response
			    else
			    {
			      	response = JposConst.JPOS_E_TIMEOUT;
			
			      	// Remove it from the tracked responses so the model proxy doesn't have a memory leak
			      	modelProxy.removeTracker(respTracker.getRequestID());
			    }
			  	
				// Throw an exception based on the status, if needed
				translateStatusAndThowException(response);
			}
			else
			{
				////////////////////////////////////////////////////////
				// Request did not succeed... remove the tracker
				////////////////////////////////////////////////////////
				modelProxy.removeTracker(respTracker.getRequestID());

				// Throw an exception based on the status, if needed
				translateStatusAndThowException(response);
			}
		}
         else { throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure")); }
	}
	
	/**
	 * A common operation used validate data in an IntArray to make sure the data it contains
	 * is useable.  If it fails one of the tests, it will throw an exception.
	 * 
	 * @param data
	 * @throws JposException
	 */
	private void validateIntArray(int[] data) throws JposException
	{
		// Make sure the array is not null and is not zero length
		if(data != null && data.length >= 1) return;
		else throw new JposException(JposConst.JPOS_E_ILLEGAL, scResources.getString("EmptyArray"));
	}

	/**
	 * A common operation used to validate that the ByteBuffer has an underlying buffer.
	 * If it fails one of the tests, it will throw an exception.
	 * 
	 * @param buffer
	 * @throws JposException
	 */
	private void validateBufferHasData(ByteBuffer buffer) throws JposException
	{
		// Make sure the ByteBuffer is backed by an array
		if(buffer != null && buffer.hasArray()) return;
        else throw new JposException(JposConst.JPOS_E_ILLEGAL, scResources.getString("EmptyString"));
	}
}
