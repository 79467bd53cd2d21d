/*
 * Implements the JavaPOS Biometrics device service by passing application calls to a model layer
 * and turning that layer's messages back into properties and events. Each capture, identify or
 * verify call builds a byte message that starts with a request code and a request ID from
 * modelProxy, sends it through modelHandler while holding the shared lock, and then reads the
 * outcome from a request tracker that handleResponse fills in when the reply arrives. Incoming
 * messages enter through processDeviceSpecificMessage, which fills capability and property fields,
 * stores raw sensor data, or queues data, error and status events on eventManager. Queued events
 * come back through fireDataEvent and fireErrorEvent, which keep currentBIR in step with the last
 * event and purge input after an error that does not continue input. Writable property setters
 * check the value locally and push it to the model with setNumericProperty, and
 * updateModelProperties pushes all five again.
 */
package com.norsarel.retail.jpos.services.biometrics;

import com.norsarel.retail.jpos.services.ANCRExclusiveService;
import com.norsarel.retail.jpos.services.JavaPOSDataEvent;
import com.norsarel.retail.jpos.services.JavaPOSErrorEvent;
import com.norsarel.retail.jpos.services.JavaPOSStatusUpdateEvent;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.BiometricsService113;

/**
 * The exclusive-use base class supplies lock, modelProxy, modelHandler, eventManager, nState,
 * strResources and checkEntry, which every method here relies on but does not declare.
 */
public class BiometricsService extends ANCRExclusiveService implements BiometricsService113
{
    // Device category string.
    private static final String DEVICE_CATEGORY = "Biometrics";

    //
    // Property values.
    //
    private boolean bAutoDisable;
    /**
     * Selected algorithm. setAlgorithm accepts 0 through nNumAlgorithms inclusive and sends it to
     * the model as numeric property 100, and handleInitialPropertyValuesEvent overwrites it with
     * the model's starting value.
     */
    private int     nAlgorithm;
    /**
     * Filled by handleCachePropertiesEvent, which sets it to "" when the string cannot be read.
     */
    private String  sAlgorithmList;
    /**
     * Filled by handleCachePropertiesEvent. While false, processPrematchData rejects every call
     * with JPOS_E_ILLEGAL.
     */
    private boolean bCapPrematchData;
    /**
     * Read-only capability flags, filled by handleCachePropertiesEvent and restored to false by
     * resetProperties type 3.
     */
    private boolean bCapRawSensorData;
    private boolean bCapRealTimeData;
    /**
     * Bit mask of allowed sensor colors: bit n-1 set means setSensorColor accepts n. The default 1
     * admits only color 1, which matches the nSensorColor default.
     */
    private int     nCapSensorColor = 1;
    /**
     * Bit mask of allowed orientations, checked the same way by setSensorOrientation. The default
     * 1 admits only orientation 1.
     */
    private int     nCapSensorOrientation = 1;
    /**
     * Bit mask of allowed sensor types. The default 4 has only bit 2 set, so setSensorType accepts
     * only 3, which is the nSensorType default.
     */
    private int     nCapSensorType = 4;
    private boolean bCapTemplateAdaption;
    /**
     * Sent to the model as property 101, encoded as 1 or 0, both by its setter and by
     * updateModelProperties.
     */
    private boolean bRealTimeDataEnabled;
    /**
     * Bits per pixel. Like nSensorHeight and nSensorWidth, it has no setter and changes only
     * through handleCachePropertiesEvent or resetProperties.
     */
    private int     nSensorBPP = 1;
    private int     nSensorColor = 1;
    private int     nSensorHeight;
    private int     nSensorOrientation = 1;
    private int     nSensorType = 3;
    /**
     * Width and height start at 0 and keep 0 until the model reports its capabilities.
     */
    private int     nSensorWidth;
    
    /**
     * Biometric Interchange Record, this is the received data.
     */
    private NCRByteBuffer currentBIR;
    
    /**
     *  Raw sensor data received from the sensor.
     */
    private NCRByteBuffer rawSensorData;

    //
    // Miscellaneous variables.
    //
    private int nNumAlgorithms;

    /**
     * Held by getDataCount and fireErrorEvent, so the queued data count is never read while an
     * error event is purging the queue.
     */
    private Object oEELock = new Object();

    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------
    public BiometricsService()
    {
        // Initialize base class variables.
        sDeviceServiceDescription = strResources.getString("BiometricsDesc");
        // The value 1013000 follows the JavaPOS major*1000000 + minor*1000 + build encoding,
        // giving 1.13.0, which matches the BiometricsService113 interface implemented here.
        nDeviceServiceVersion     = 1013000;

        // Initialize raw data buffer.
        rawSensorData = new NCRByteBuffer();
    }

    //------------------------------------------------------------------------
    // BiometricsService113 Properties
    //------------------------------------------------------------------------
    public boolean getCapPrematchData()
    throws JposException
    {
        // Each getter passes checkEntry and then returns the cached field without contacting the
        // model. The fields change only through model messages, the setters, or resetProperties.
        checkEntry(1);

        return bCapPrematchData;
    }

    //------------------------------------------------------------------------

    public boolean getCapRawSensorData()
    throws JposException
    {
        checkEntry(3);

        return bCapRawSensorData;
    }

    //------------------------------------------------------------------------

    public boolean getCapRealTimeData()
    throws JposException
    {
        checkEntry(1);

        return bCapRealTimeData;
    }

    //------------------------------------------------------------------------

    public int getCapSensorColor()
    throws JposException
    {
        checkEntry(1);

        return nCapSensorColor;
    }

    //------------------------------------------------------------------------

    public int getCapSensorOrientation()
    throws JposException
    {
        checkEntry(1);

        return nCapSensorOrientation;
    }

    //------------------------------------------------------------------------

    public int getCapSensorType()
    throws JposException
    {
        checkEntry(1);

        return nCapSensorType;
    }

    //------------------------------------------------------------------------

    public boolean getCapTemplateAdaptation()
    throws JposException
    {
        checkEntry(1);

        return bCapTemplateAdaption;
    }

    //------------------------------------------------------------------------

    public int getAlgorithm()
    throws JposException
    {
        checkEntry(1);

        return nAlgorithm;
    }

    //------------------------------------------------------------------------

    public void setAlgorithm(int nAlgorithm)
    throws JposException
    {
        checkEntry(3);

        // With nNumAlgorithms = 3, the values 0, 1, 2 and 3 pass and -1 or 4 throw JPOS_E_ILLEGAL.
        // If the cache event failed to read the list, nNumAlgorithms is 0 and only 0 passes.
        if ((nAlgorithm < 0) || (nAlgorithm > nNumAlgorithms))
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        this.nAlgorithm = nAlgorithm;
        // The field is assigned before the model call, so a JposException from setNumericProperty
        // propagates with the new value already stored here.
        setNumericProperty((short) 100, nAlgorithm);
    }

    //------------------------------------------------------------------------

    public String getAlgorithmList()
    throws JposException
    {
        checkEntry(1);

        return sAlgorithmList;
    }

    //------------------------------------------------------------------------

    public boolean getAutoDisable()
    throws JposException
    {
        checkEntry(1);

        return bAutoDisable;
    }

    //------------------------------------------------------------------------

    public void setAutoDisable(boolean bAutoDisable)
    throws JposException
    {
        checkEntry(1);

        this.bAutoDisable = bAutoDisable;
        // Also given to the event manager, because that manager delivers the data events this flag
        // affects.
        eventManager.setServiceAutoDisable(bAutoDisable);
    }

    //------------------------------------------------------------------------

    public byte[] getBIR()
    throws JposException
    {
        // Returns a new array rather than the internal buffer, so the caller cannot change
        // currentBIR through it.
        checkEntry(3);

        byte[] arrCurrentBIR = null;

        // currentBIR is null after clearInput, clearInputProperties, resetProperties type 2, a
        // purging error event, or a data event with no BIR bytes. In each of these cases the
        // caller gets an empty array, never null.
        if (currentBIR != null)
        {
            arrCurrentBIR = new byte[currentBIR.getUsedSize()];
            // Only the used bytes are copied. Any spare capacity in the buffer's backing array is
            // left out, so a buffer holding 10 bytes in a larger array yields exactly 10.
            System.arraycopy(currentBIR.getBuffer(), 0, arrCurrentBIR, 0, currentBIR.getUsedSize());
        }
        else
        {
            arrCurrentBIR = new byte[0];
        }

       return arrCurrentBIR;
    }

    //------------------------------------------------------------------------

    public int getDataCount()
    throws JposException
    {
        checkEntry(1);

        // Shares oEELock with fireErrorEvent, so the count reflects either the queue before a
        // purge or the queue after it, never a purge in progress.
        synchronized (oEELock)
        {
            int dataEventCount = 0;
    
            // Find the number of data events in the queue.
            dataEventCount = eventManager.getNumberOfQueuedDataEvents();

            return dataEventCount;
        }
    }

    //------------------------------------------------------------------------

    public boolean getDataEventEnabled()
    throws JposException
    {
        checkEntry(1);

        // No local field backs this property. The event manager holds the only copy, so the getter
        // and setter always agree with delivery.
        return eventManager.areDataEventsEnabled();
    }

    //------------------------------------------------------------------------

    public void setDataEventEnabled(boolean enabled)
    throws JposException
    {
        checkEntry(1);
        
        eventManager.setDataEventsEnabled(enabled);
    }

    //------------------------------------------------------------------------

    public byte[] getRawSensorData()
    throws JposException
    {
        // Like getBIR, this copies only the used bytes into a fresh array. rawSensorData is
        // created in the constructor and no shown code sets it to null, so the empty-array branch
        // is a guard.
        checkEntry(3);

        byte[] arrRawSensorData = null;

        if (rawSensorData != null)
        {
            arrRawSensorData = new byte[rawSensorData.getUsedSize()];
            System.arraycopy(rawSensorData.getBuffer(), 0, arrRawSensorData, 0, rawSensorData.getUsedSize());
        }
        else
        {
            arrRawSensorData = new byte[0];
        }

       return arrRawSensorData;
    }

    //------------------------------------------------------------------------

    public boolean getRealTimeDataEnabled()
    throws JposException
    {
        checkEntry(1);

        return bRealTimeDataEnabled;
    }

    //------------------------------------------------------------------------

    public void setRealTimeDataEnabled(boolean bRealTimeDataEnabled)
    throws JposException
    {
        checkEntry(3);

        this.bRealTimeDataEnabled = bRealTimeDataEnabled;
        // The boolean travels as an integer property: true is sent as 1 and false as 0.
        setNumericProperty((short) 101, (bRealTimeDataEnabled ? 1 : 0));
    }

    //------------------------------------------------------------------------

    public int getSensorBPP()
    throws JposException
    {
        checkEntry(1);

        return nSensorBPP;
    }

    //------------------------------------------------------------------------

    public int getSensorColor()
    throws JposException
    {
        checkEntry(1);

        return nSensorColor;
    }

    //------------------------------------------------------------------------

    public void setSensorColor(int nSensorColor)
    throws JposException
    {
        checkEntry(1);

        // Shifts 1 left by value-1 and tests that bit of the capability mask. With nCapSensorColor
        // = 5 (binary 101), color 1 tests 1 and passes, color 2 tests 2 and fails, and color 3
        // tests 4 and passes.
        if ((nCapSensorColor & (1 << (nSensorColor - 1))) == 0)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        this.nSensorColor = nSensorColor;
        setNumericProperty((short) 102, nSensorColor);
    }

    //------------------------------------------------------------------------

    public int getSensorHeight()
    throws JposException
    {
        checkEntry(1);

        return nSensorHeight;
    }

    //------------------------------------------------------------------------

    public int getSensorOrientation()
    throws JposException
    {
        checkEntry(1);

        return nSensorOrientation;
    }

    //------------------------------------------------------------------------

    public void setSensorOrientation(int nSensorOrientation)
    throws JposException
    {
        checkEntry(7);

        // Same bit test against nCapSensorOrientation. With the default mask 1, orientation 1
        // passes, and orientation 2 tests bit value 2 and throws JPOS_E_ILLEGAL.
        if ((nCapSensorOrientation & (1 << (nSensorOrientation - 1))) == 0)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        this.nSensorOrientation = nSensorOrientation;
        setNumericProperty((short) 103, nSensorOrientation);
    }

    //------------------------------------------------------------------------

    public int getSensorType()
    throws JposException
    {
        checkEntry(1);

        return nSensorType;
    }

    //------------------------------------------------------------------------

    public void setSensorType(int nSensorType)
    throws JposException
    {
        checkEntry(7);

        // With the default mask 4, type 3 tests 1 << 2 = 4 and passes, while type 1 tests 1 and
        // fails.
        if ((nCapSensorType & (1 << (nSensorType - 1))) == 0)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        this.nSensorType = nSensorType;
        setNumericProperty((short) 104, nSensorType);
    }

    //------------------------------------------------------------------------

    public int getSensorWidth()
    throws JposException
    {
        checkEntry(1);

        return nSensorWidth;
    }

    //------------------------------------------------------------------------
    // Method Protocol - BiometricsService113
    //------------------------------------------------------------------------
    public void beginEnrollCapture(byte[] enrollTemplate, byte[] purposeData)
    throws JposException
    {
        checkEntry(7);

        // A null argument becomes an empty array so it can still be written as a zero length
        // prefix with no data after it.
        if (enrollTemplate == null)
        {
            enrollTemplate = new byte[0];
        }
        if (purposeData == null)
        {
            purposeData = new byte[0];
        }

        // The lock stays held while the message is built, sent and the response read, so requests
        // from this service are handled one at a time. With no modelHandler the method returns
        // without sending anything or raising an error.
        synchronized(lock)
        {
            // Make sure the system connection is available.
            if (modelHandler != null)
            {
                // 14 is 2 + 4 + 4 + 4: a two-byte request code, the request ID, and the two length
                // prefixes, with room for both arrays on top.
                NCRByteBuffer msg = new NCRByteBuffer(14 + enrollTemplate.length + purposeData.length);

                // The request ID goes into the message and also keys the tracker, which
                // handleResponse later finds again by reading that ID from the reply.
                NCRSDIntegerRequestTracker reqTracker =
                    new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

                // Request code first, then request ID. Every request built in this class starts
                // with these two fields in this order.
                msg.addShortInteger((short) 20736);
                msg.addInteger(reqTracker.getRequestID());
                msg.addInteger(enrollTemplate.length);
                // The length prefix is always written, but the bytes only when there are any, so
                // an empty template adds just its zero length.
                if (enrollTemplate.length > 0)
                {
                    msg.addData(enrollTemplate);
                }
                msg.addInteger(purposeData.length);
                if (purposeData.length > 0)
                {
                    msg.addData(purposeData);
                }

                try
                {
                    // Send the request to the system.
                    modelProxy.transmitMessage(modelHandler, msg, reqTracker, false);

                    // Any nonzero response is reported only as JPOS_E_FAILURE, without the model's
                    // code as an extended code.
                    int nResponse = reqTracker.getResponse();

                    if (nResponse != 0)
                    {
                        throw new JposException(JposConst.JPOS_E_FAILURE);
                    }
                }
                catch (NCRSDException ncrSDex)
                {
                    // Communication failures from the transport are wrapped as JPOS_E_FAILURE,
                    // with a localized message and the original exception as the cause.
                    throw new JposException(JposConst.JPOS_E_FAILURE,
                                            strResources.getString("CommunicationsFailure"),
                                            ncrSDex);
                }
            }
        }
    }

    //------------------------------------------------------------------------

    public void beginVerifyCapture()
    throws JposException
    {
        checkEntry(7);

        synchronized(lock)
        {
            // Make sure the system connection is available.
            if (modelHandler != null)
            {
                // Six bytes hold just the two-byte request code and the four-byte request ID. This
                // request carries no other fields.
                NCRByteBuffer msg = new NCRByteBuffer(6);

                NCRSDIntegerRequestTracker reqTracker =
                    new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

                msg.addShortInteger((short) 20737);
                msg.addInteger(reqTracker.getRequestID());

                try
                {
                    // Send the request to the system.
                    modelProxy.transmitMessage(modelHandler, msg, reqTracker, false);

                    int nResponse = reqTracker.getResponse();

                    if (nResponse != 0)
                    {
                        throw new JposException(JposConst.JPOS_E_FAILURE);
                    }
                }
                catch (NCRSDException ncrSDex)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE,
                                            strResources.getString("CommunicationsFailure"),
                                            ncrSDex);
                }
            }
        }
    }

    //------------------------------------------------------------------------

    public void clearInput()
    throws JposException
    {
        // Local data is cleared and queued data events are removed before the model is contacted,
        // and this happens even when there is no handler. The service returns to idle only after
        // the lock is released and the request has succeeded, because a thrown JposException skips
        // that step.
        checkEntry(3);

        synchronized(lock)
        {
            // Clear properties.
            currentBIR = null;
            rawSensorData.purge();

            // Purge all Data events.
            eventManager.removeDataEvents();

            // Make sure the system connection is available.
            if (modelHandler != null)
            {
                NCRByteBuffer msg = new NCRByteBuffer(6);

                NCRSDIntegerRequestTracker reqTracker =
                    new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

                // Same two-field layout as the other parameterless requests, but with code 10
                // instead of a biometrics request code.
                msg.addShortInteger((short) 10);
                msg.addInteger(reqTracker.getRequestID());

                try
                {
                    // Send the request to the system.
                    modelProxy.transmitMessage(modelHandler, msg, reqTracker, false);

                    int nResponse = reqTracker.getResponse();

                    if (nResponse != 0)
                    {
                        throw new JposException(JposConst.JPOS_E_FAILURE);
                    }
                }
                catch (NCRSDException ncrSDex)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE,
                                            strResources.getString("CommunicationsFailure"),
                                            ncrSDex);
                }
            }
        }

        // Set the device state to Idle.
        nState = JposConst.JPOS_S_IDLE;
    }

    //------------------------------------------------------------------------
    
    public void clearInputProperties()
    throws JposException
    {
        // Unlike clearInput, this clears only the BIR and raw sensor data. It leaves queued
        // events, the device state and the model untouched.
        checkEntry(3);

        synchronized (lock)
        {
            // Clear properties.
            currentBIR = null;
            rawSensorData.purge();
        } 
    }

    //------------------------------------------------------------------------

    public void endCapture()
    throws JposException
    {
        // Same request shape and error handling as beginVerifyCapture, using request code 20738.
        checkEntry(7);

        synchronized(lock)
        {
            // Make sure the system connection is available.
            if (modelHandler != null)
            {
                NCRByteBuffer msg = new NCRByteBuffer(6);

                NCRSDIntegerRequestTracker reqTracker =
                    new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());

                msg.addShortInteger((short) 20738);
                msg.addInteger(reqTracker.getRequestID());

                try
                {
                    // Send the request to the system.
                    modelProxy.transmitMessage(modelHandler, msg, reqTracker, false);

                    int nResponse = reqTracker.getResponse();

                    if (nResponse != 0)
                    {
                        throw new JposException(JposConst.JPOS_E_FAILURE);
                    }
                }
                catch (NCRSDException ncrSDex)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE,
                                            strResources.getString("CommunicationsFailure"),
                                            ncrSDex);
                }
            }
        }
    }

    //------------------------------------------------------------------------

    public void identify(int      nCandidates,
                         int      nMaxScores,
                         boolean  bBinningEnabled,
                         byte[][] arrPayload,
                         int[][]  arrCandidateList,
                         int      nPayloadPolicy)
    throws JposException
    {
        checkEntry(7);

        // arrCandidateList is the output holder. The result goes into its element 0, so a null or
        // empty holder is rejected before anything is sent.
        if ((arrCandidateList == null) ||
            (arrCandidateList.length == 0))
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        // Set payload data.
        if (arrPayload == null)
        {
            // A null payload becomes a single empty entry, so the message still carries a count of
            // 1 and a zero length.
            arrPayload = new byte[1][];
        }
        if (arrPayload[0] == null)
        {
            arrPayload[0] = new byte[0];
        }

        synchronized(lock)
        {
            // Make sure the system connection is available.
            if (modelHandler != null)
            {
                // 23 is 2 + 4 + 4 + 4 + 1 + 4 + 4: the code, the request ID, nCandidates,
                // nMaxScores, the one-byte binning flag, the payload count and nPayloadPolicy,
                // with the first payload's bytes added.
                NCRByteBuffer msg = new NCRByteBuffer(23 + arrPayload[0].length);

                // This tracker keeps the raw reply bytes, which are read back with getData after a
                // successful response.
                NCRSDStatusDataRequestTracker reqTracker =
                    new NCRSDStatusDataRequestTracker(modelProxy.getNextRequestID());

                msg.addShortInteger((short) 20739);
                msg.addInteger(reqTracker.getRequestID());
                msg.addInteger(nCandidates);
                msg.addInteger(nMaxScores);
                msg.addBoolean(bBinningEnabled);

                // The payloads are written as a count followed by each entry as a length prefix
                // and its bytes. For two payloads of 3 and 5 bytes, that is 2, 3, three bytes, 5,
                // five bytes.
                msg.addInteger(arrPayload.length);
                for (int i = 0; i < arrPayload.length; i++)
                {
                    msg.addInteger(arrPayload[i].length);
                    msg.addData(arrPayload[i]);
                }

                msg.addInteger(nPayloadPolicy);

                try
                {
                    // Send the request to the system.
                    modelProxy.transmitMessage(modelHandler, msg, reqTracker, false);

                    // On a zero response, the reply bytes are decoded four at a time into integers
                    // and stored in arrCandidateList[0]. A nonzero response leaves the output
                    // holder unchanged.
                    int nResponse = reqTracker.getResponse();

                    if (nResponse != 0)
                    {
                        throw new JposException(JposConst.JPOS_E_FAILURE);
                    }

                    // Set candidate list.
                    arrCandidateList[0] =
                    extractLongArray(reqTracker.getData());
                }
                catch (NCRSDException ncrSDex)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE,
                                            strResources.getString("CommunicationsFailure"),
                                            ncrSDex);
                }
            }
        }
    }

    //------------------------------------------------------------------------

    public void identifyMatch(int      nMaxScores,
                              int      nMatchedId,
                              boolean  bBinningEnabled,
                              byte[]   arrProbeBIR,
                              byte[][] arrCandidateList,
                              int[][]  arrScoreList)
    throws JposException
    {
        checkEntry(7);

        // arrScoreList receives the decoded scores in its element 0, so a null or empty holder is
        // rejected with JPOS_E_ILLEGAL before anything is sent.
        if ((arrScoreList == null) ||
            (arrScoreList.length == 0))
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        // Set BIR data.
        if (arrProbeBIR == null)
        {
            arrProbeBIR = new byte[0];
        }

        // Set candidate BIR data.
        if (arrCandidateList == null)
        {
            // A null candidate list becomes one empty candidate, written as a count of 1 followed
            // by a zero length.
            arrCandidateList = new byte[1][];
        }
        if (arrCandidateList[0] == null)
        {
            arrCandidateList[0] = new byte[0];
        }

        synchronized(lock)
        {
            // Make sure the system connection is available.
            if (modelHandler != null)
            {
                // The 23 fixed bytes are the code, the request ID, nMaxScores, nMatchedId, the
                // binning flag, the probe length and the candidate count. The probe bytes and the
                // number of candidates are added to that.
                NCRByteBuffer msg =
                    new NCRByteBuffer(23 +
                                      arrProbeBIR.length +
                                      arrCandidateList.length);

                NCRSDStatusDataRequestTracker reqTracker =
                    new NCRSDStatusDataRequestTracker(modelProxy.getNextRequestID());

                msg.addShortInteger((short) 20740);
                msg.addInteger(reqTracker.getRequestID());
                msg.addInteger(nMaxScores);
                msg.addInteger(nMatchedId);
                msg.addBoolean(bBinningEnabled);

                // The probe BIR is length-prefixed. When it is empty, only its zero length is
                // written.
                msg.addInteger(arrProbeBIR.length);
                msg.addData(arrProbeBIR);

                // The candidates follow the same count-then-entries layout as the identify
                // payloads.
                msg.addInteger(arrCandidateList.length);
                for (int i = 0; i < arrCandidateList.length; i++)
                {
                    msg.addInteger(arrCandidateList[i].length);
                    msg.addData(arrCandidateList[i]);
                }

                try
                {
                    // Send the request to the system.
                    modelProxy.transmitMessage(modelHandler, msg, reqTracker, false);

                    // As in identify, a zero response fills arrScoreList[0] with the reply decoded
                    // as little-endian integers.
                    int nResponse = reqTracker.getResponse();

                    if (nResponse != 0)
                    {
                        throw new JposException(JposConst.JPOS_E_FAILURE);
                    }

                    // Set the score list.
                    arrScoreList[0] = extractLongArray(reqTracker.getData());
                }
                catch (NCRSDException ncrSDex)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE,
                                            strResources.getString("CommunicationsFailure"),
                                            ncrSDex);
                }
            }
        }
    }

    //------------------------------------------------------------------------

    public void processPrematchData(byte[]   arrEnrollTemplate,
                                    byte[]   arrPurposeData,
                                    byte[][] arrTemplatePayload)
    throws JposException
    {
        checkEntry(7);

        // This call is refused unless the model's cache event reported pre-match support. Before
        // that event arrives, bCapPrematchData is false.
        if (bCapPrematchData == false)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
        // The processed template is returned in arrTemplatePayload[0], so the holder must exist
        // and have at least one slot.
        if ((arrTemplatePayload == null) ||
            (arrTemplatePayload.length == 0))
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        if (arrEnrollTemplate == null)
        {
            arrEnrollTemplate = new byte[0];
        }
        if (arrPurposeData == null)
        {
            arrPurposeData = new byte[0];
        }

        synchronized(lock)
        {
            // Make sure the system connection is available.
            if (modelHandler != null)
            {
                // 14 covers the code, the request ID and the two length prefixes. Both arrays are
                // added in full.
                NCRByteBuffer msg = new NCRByteBuffer(14 +
                                                      arrEnrollTemplate.length +
                                                      arrPurposeData.length);

                NCRSDStatusDataRequestTracker reqTracker =
                    new NCRSDStatusDataRequestTracker(modelProxy.getNextRequestID());

                // Here both arrays are always written after their length prefixes, even when
                // empty, unlike beginEnrollCapture, which skips empty data.
                msg.addShortInteger((short) 20741);
                msg.addInteger(reqTracker.getRequestID());
                msg.addInteger(arrEnrollTemplate.length);
                msg.addData(arrEnrollTemplate);
                msg.addInteger(arrPurposeData.length);
                msg.addData(arrPurposeData);
                try
                {
                    // Send the request to the system.
                    modelProxy.transmitMessage(modelHandler, msg, reqTracker, false);

                    // Unlike the other requests, a nonzero response is thrown as the JposException
                    // error code itself rather than as JPOS_E_FAILURE. On zero, the raw reply
                    // bytes become arrTemplatePayload[0].
                    int nResponse = reqTracker.getResponse();

                    if (nResponse != 0)
                    {
                        throw new JposException(nResponse);
                    }

                    // Set template payload.
                    arrTemplatePayload[0] = reqTracker.getData();
                }
                catch (NCRSDException ncrSDex)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE,
                                            strResources.getString("CommunicationsFailure"),
                                            ncrSDex);
                }
            }
        }
    }

    //------------------------------------------------------------------------

    public void verify(int      nVerifyCapCount,
                       int      nMaxScores,
                       boolean  bBinningEnabled,
                       byte[]   arrEnrollTemplate,
                       byte[][] arrAdaptedTemplate,
                       boolean[] arrVerified,
                       int[] arrFARAchieved,
                       int[] arrFRRAchieved,
                       byte[][] arrTemplatePayload,
                       int nPayloadPolicy)
    throws JposException
    {
        checkEntry(7);

        // The four required output holders must each have a slot. arrAdaptedTemplate may be null,
        // meaning the caller does not want an adapted template, but an empty non-null array is
        // rejected.
        if ((arrVerified               == null)                   ||
            (arrVerified.length        == 0)                      ||
            (arrFARAchieved            == null)                   ||
            (arrFARAchieved.length     == 0)                      ||
            (arrFRRAchieved            == null)                   ||
            (arrFRRAchieved.length     == 0)                      ||
            ((arrAdaptedTemplate       != null) &&
             (arrAdaptedTemplate.length == 0))                    ||
            (arrTemplatePayload        == null) ||
            (arrTemplatePayload.length == 0))
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        // Set default byte array.
        if (arrEnrollTemplate == null)
        {
            // A missing enrollment template is sent as a zero length with no bytes.
            arrEnrollTemplate = new byte[0];
        }

        synchronized(lock)
        {
            // Make sure the system connection is available.
            if (modelHandler != null)
            {
                // 23 is the code, the request ID, nVerifyCapCount, nMaxScores, the binning flag,
                // the template length and nPayloadPolicy, with the template bytes added.
                NCRByteBuffer msg = new NCRByteBuffer(23 +
                                                      arrEnrollTemplate.length);

                // This tracker parses the verify reply into a match flag, the achieved FAR and
                // FRR, an adapted BIR and a payload, which are read back after the response.
                NCRBioVerifyResponseTracker reqTracker =
                    new NCRBioVerifyResponseTracker(modelProxy.getNextRequestID());

                msg.addShortInteger((short) 20742);
                msg.addInteger(reqTracker.getRequestID());
                msg.addInteger(nVerifyCapCount);
                msg.addInteger(nMaxScores);
                msg.addBoolean(bBinningEnabled);
                msg.addInteger(arrEnrollTemplate.length);
                msg.addData(arrEnrollTemplate);
                msg.addInteger(nPayloadPolicy);

                try
                {
                    // Send the request to the system.
                    modelProxy.transmitMessage(modelHandler, msg, reqTracker, false);

                    int nResponse = reqTracker.getResponse();

                    // The outputs are written only on a zero response. On failure they keep
                    // whatever the caller put in them.
                    if (nResponse == 0)
                    {
                        // Set values.
                        arrVerified[0]    = reqTracker.getMatch();
                        arrFARAchieved[0] = reqTracker.getFARAchieved();
                        arrFRRAchieved[0] = reqTracker.getFRRAchieved();

                        // The adapted template is copied out only when the caller supplied a
                        // holder for it.
                        if (arrAdaptedTemplate != null)
                        {
                            arrAdaptedTemplate[0] = reqTracker.getAdaptedBIR();
                        }
                        arrTemplatePayload[0] = reqTracker.getPayload();
                    }
                    else
                    {
                        throw new JposException(JposConst.JPOS_E_FAILURE);
                    }
                }
                catch (NCRSDException ncrSDex)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE,
                                            strResources.getString("CommunicationsFailure"),
                                            ncrSDex);
                }
            }
        }
    }

    //------------------------------------------------------------------------

    public void verifyMatch(int      nMaxScores,
                            int      nVerifyCapCount,
                            boolean  bBinningEnabled,
                            byte[]   arrPVerifyTemplate,
                            byte[]   arrEnrollTemplateDB,
                            byte[][] arrEnrollTemplate,
                            boolean[] arrVerified,
                            int[] arrFARAchieved,
                            int[] arrFRRAchieved,
                            byte[][] arrTemplatePayload)
    throws JposException
    {
        checkEntry(7);

        // Same output-holder rules as verify, with arrEnrollTemplate as the optional holder that
        // receives the adapted template.
        if ((arrVerified               == null) ||
            (arrVerified.length        == 0)    ||
            (arrFARAchieved            == null) ||
            (arrFARAchieved.length     == 0)    ||
            (arrFRRAchieved            == null) ||
            (arrFRRAchieved.length     == 0)    ||
            ((arrEnrollTemplate        != null) &&
             (arrEnrollTemplate.length == 0))    ||
            (arrTemplatePayload        == null) ||
            (arrTemplatePayload.length == 0))
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        // Set default byte arrays.
        if (arrPVerifyTemplate == null)
        {
            // Null templates become empty arrays, so each one is still written as a zero length
            // prefix.
            arrPVerifyTemplate = new byte[0];
        }
        if (arrEnrollTemplateDB == null)
        {
            arrEnrollTemplateDB = new byte[0];
        }

        synchronized(lock)
        {
            // Make sure the system connection is available.
            if (modelHandler != null)
            {
                // 23 is the code, the request ID, the two counts, the binning flag and the two
                // length prefixes, with both templates' bytes added.
                NCRByteBuffer msg = new NCRByteBuffer(23 +
                                                      arrPVerifyTemplate.length +
                                                      arrEnrollTemplateDB.length);

                NCRBioVerifyResponseTracker reqTracker =
                    new NCRBioVerifyResponseTracker(modelProxy.getNextRequestID());

                // The fields are written as nMaxScores then nVerifyCapCount, the reverse of their
                // order in verify, matching this method's parameter order.
                msg.addShortInteger((short) 20743);
                msg.addInteger(reqTracker.getRequestID());
                msg.addInteger(nMaxScores);
                msg.addInteger(nVerifyCapCount);
                msg.addBoolean(bBinningEnabled);
                msg.addInteger(arrPVerifyTemplate.length);
                msg.addData(arrPVerifyTemplate);
                msg.addInteger(arrEnrollTemplateDB.length);
                msg.addData(arrEnrollTemplateDB);

                try
                {
                    // Send the request to the system.
                    modelProxy.transmitMessage(modelHandler, msg, reqTracker, false);

                    int nResponse = reqTracker.getResponse();

                    // A successful reply fills the same outputs as verify. The adapted BIR goes
                    // into arrEnrollTemplate[0] when that holder is present.
                    if (nResponse == 0)
                    {
                        // Set values.
                        arrVerified[0]    = reqTracker.getMatch();
                        arrFARAchieved[0] = reqTracker.getFARAchieved();
                        arrFRRAchieved[0] = reqTracker.getFRRAchieved();

                        if (arrEnrollTemplate != null)
                        {
                            arrEnrollTemplate[0]  = reqTracker.getAdaptedBIR();
                        }
                        arrTemplatePayload[0] = reqTracker.getPayload();
                    }
                    else
                    {
                        throw new JposException(JposConst.JPOS_E_FAILURE);
                    }
                }
                catch (NCRSDException ncrSDex)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE,
                                            strResources.getString("CommunicationsFailure"),
                                            ncrSDex);
                }
            }
        }
    }

    //------------------------------------------------------------------------
    // Base class overrides
    //------------------------------------------------------------------------
    public String getDeviceCategory()
    {
        return (DEVICE_CATEGORY);
    }
    
    //------------------------------------------------------------------------

    public void fireDataEvent(JavaPOSDataEvent deEvent)
    {
        // Update data.
        currentBIR = (NCRByteBuffer)deEvent.getAssociatedData();
        
        // currentBIR is set before the base class fires the event, so a getBIR call made while the
        // event is delivered returns this event's data. A data event with no BIR bytes carries
        // null, so getBIR then returns an empty array.
        super.fireDataEvent(deEvent);
    }

    //------------------------------------------------------------------------

    public void fireErrorEvent(JavaPOSErrorEvent eeEvent)
    {
        // Update data.
        currentBIR = (NCRByteBuffer)eeEvent.getAssociatedData();

        // Holding oEELock through delivery and purge keeps getDataCount from seeing the queue
        // halfway through.
        synchronized(oEELock)
        {
            // The locus and response are checked after the event has been fired, so they reflect
            // the event as it stands then. Only the input-data error with continue-input, which
            // handleBIREvent queues while data events are still waiting, keeps the queued data.
            // Every other error removes it, clears currentBIR and the raw data, and sets the
            // service to idle.
            super.fireErrorEvent(eeEvent);

            // Unless input may continue, purge data and return to idle.
            if ((eeEvent.getErrorLocus() != JposConst.JPOS_EL_INPUT_DATA) ||
                (eeEvent.getErrorResponse() !=
                 JposConst.JPOS_ER_CONTINUEINPUT))
            {
                // Purge data.
                eventManager.removeDataEvents();
                currentBIR = null;
                if (rawSensorData != null)
                {
                    rawSensorData.purge();
                }

                // Set state to idle.
                nState = JposConst.JPOS_S_IDLE;
            }
        }
    }

    //------------------------------------------------------------------------

    protected byte getDeviceSpecificProtocolMajorVersion()
    {
        // Together with the minor version, this reports protocol version 1.0 for the
        // device-specific messages handled here.
        return (1);
    }

    //------------------------------------------------------------------------

    protected byte getDeviceSpecificProtocolMinorVersion()
    {
        return (0);
    }

    //------------------------------------------------------------------------

    protected String getModelLayerInterface()
    {
        return "ANCRBiometricsModel";
    }

    //------------------------------------------------------------------------

    protected synchronized void resetProperties(int nResetType)
    {
        // The base reset runs first, and then this class clears or restores its own fields for the
        // reset types it knows.
        super.resetProperties(nResetType);

        // Type 2 discards only the captured data and leaves capabilities and settings as they
        // were.
        if (nResetType == 2)
        {
            // Purge property data.
            if (rawSensorData != null)
            {
                rawSensorData.purge();
            }
            currentBIR = null;
        }
        else
        if (nResetType == 3)
        {
            // Type 3 restores every capability and setting to its field initializer value.
            // nNumAlgorithms, sAlgorithmList and bAutoDisable are left as they are.
            nAlgorithm             = 0;
            bCapPrematchData       = false;
            bCapRawSensorData      = false;
            bCapRealTimeData       = false;
            nCapSensorColor        = 1;
            nCapSensorOrientation  = 1;
            nCapSensorType         = 4;
            bCapTemplateAdaption   = false;
            bRealTimeDataEnabled   = false;
            nSensorBPP             = 1;
            nSensorColor           = 1;
            nSensorHeight          = 0;
            nSensorOrientation     = 1;
            nSensorType            = 3;
            nSensorWidth           = 0;
        }
    }

    //------------------------------------------------------------------------

    protected void updateModelProperties()
    {
        // Sends all five writable properties with the same IDs the setters use. A JposException
        // from any call ends the sequence, leaving the later properties unsent, and is not
        // reported.
        try
        {
            setNumericProperty((short) 100, nAlgorithm);
            setNumericProperty((short) 101, (bRealTimeDataEnabled ? 1 : 0));
            setNumericProperty((short) 102, nSensorColor);
            setNumericProperty((short) 103, nSensorOrientation);
            setNumericProperty((short) 104, nSensorType);
        }
        catch (JposException jposEx){}
    }

    //------------------------------------------------------------------------

    protected void processDeviceSpecificMessage(short sMessageID,
                                                NCRByteBuffer friendlyMsg,
                                                int[] nOffset,
                                                ANCRSDBaseConnectionHandler connHandler)
    {
        // Dispatches on the message ID. The friendlyMsg and nOffset pair is passed through, and
        // each handler advances nOffset as it reads.
        switch (sMessageID)
        {
            case 20864:
            case 20865:
            case 20866:
            case 20867:
                // All four reply IDs share one handler, because each reply names its request by
                // tracker ID rather than by message type.
                handleResponse(friendlyMsg, nOffset);
                break;
            
            case 20928:
                handleCachePropertiesEvent(friendlyMsg, nOffset);
                break;
            
            case 20929:
                handleInitialPropertyValuesEvent(friendlyMsg, nOffset);
                break;
            
            case 20930:
                handleStatusEvent(friendlyMsg, nOffset);
                break;
            
            case 20931:
                handleBIREvent(friendlyMsg, nOffset);
                break;
            
            case 20932:
                handleRawSensorDataEvent(friendlyMsg, nOffset);
                break;
            
            // IDs not listed are ignored without error.
            default:
            {
                // Not applicable to this device service.
            }
        }
    }

    //------------------------------------------------------------------------
    // Internal Utilities
    //------------------------------------------------------------------------
    /**
     * Extracts an array of numbers from a byte array.
     * 
     * @param arrData Byte array to extract the array of
     * numbers from.
     * 
     * @return int Array of numbers.
     */
    protected int[] extractLongArray(byte[] arrData)
    {
        // The result has one integer per four bytes. Leftover bytes are dropped, so a 10-byte
        // array yields 2 integers.
        int[] arrLongs = new int[arrData.length / 4];

        int nIndex = 0;
        for (int i = 0; i < arrLongs.length; i++)
        {
            // Bytes are combined least significant first. The bytes 0x01, 0x02, 0x00, 0x00 give
            // 0x00000201 = 513, and 0xFF, 0xFF, 0xFF, 0xFF gives -1.
            arrLongs[i]  = (arrData[nIndex++] & 0xFF);
            arrLongs[i] |= ((arrData[nIndex++] & 0xFF) << 8);
            arrLongs[i] |= ((arrData[nIndex++] & 0xFF) << 16);
            arrLongs[i] |= ((arrData[nIndex++] & 0xFF) << 24);
        }

        return (arrLongs);
    }

    //------------------------------------------------------------------------
    // Event handlers
    //------------------------------------------------------------------------
    /**
     * Handles the biometric data/image events from the model layer.
     * 
     * @param friendlyMsg The NCRByteBuffer containing the data/image of the
     * biometric data.
     * 
     * @param nOffset Offset into the buffer, where the data starts.
     */
    protected void handleBIREvent(NCRByteBuffer friendlyMsg, int[] nOffset)
    {
        // Any exception while reading or queuing is caught and discarded, so a malformed message
        // produces no event.
        try
        {
            // Pull event data.
            int             nStatus      = friendlyMsg.getInteger(nOffset);
            // This boolean is read only to move nOffset past it. Its value is not used.
            friendlyMsg.getBoolean(nOffset);
            // A length of zero or less means no BIR, and the event then carries null.
            int             nDataLength  = friendlyMsg.getInteger(nOffset);
            NCRByteBuffer   biometricBIR = null;

            // Pull the BIR data, if any.
            if (nDataLength > 0)
            {
                biometricBIR = new NCRByteBuffer(nDataLength);
                friendlyMsg.getData(nOffset, biometricBIR);
            }

            // A success status becomes a data event carrying the BIR. fireDataEvent later copies
            // that BIR into currentBIR.
            if (nStatus == JposConst.JPOS_SUCCESS)
            {
                // Enqueue the event.
                JavaPOSDataEvent deEvent = new JavaPOSDataEvent(nStatus,
                                                                biometricBIR);
    
                eventManager.enqueueEvent(deEvent);
            }
            else
            {
                // Set state to error.
                nState = JposConst.JPOS_S_ERROR;

                // If data events are still waiting, an input-data error with continue-input is
                // queued ahead of them. fireErrorEvent does not purge for that pair, so the
                // waiting data survives that error.
                if (eventManager.getNumberOfQueuedDataEvents() > 0)
                {
                    JavaPOSErrorEvent eeEvent =
                        new JavaPOSErrorEvent(JposConst.JPOS_E_EXTENDED,
                                              nStatus,
                                              JposConst.JPOS_EL_INPUT_DATA,
                                              JposConst.JPOS_ER_CONTINUEINPUT);
        
                    // Enqueue the event.
                    eventManager.enqueueErrorEvent(eeEvent);
                }

                // This error always follows, with input locus and clear response. When fired, it
                // purges the queue, clears the data and returns the service to idle.
                JavaPOSErrorEvent eeEvent =
                    new JavaPOSErrorEvent(JposConst.JPOS_E_EXTENDED,
                                          nStatus,
                                          JposConst.JPOS_EL_INPUT,
                                          JposConst.JPOS_ER_CLEAR,
                                          biometricBIR);
    
                // Enqueue the event.
                eventManager.enqueueErrorEvent(eeEvent);
            }
        }
        catch (Exception ex1){}
    }
    
    //------------------------------------------------------------------------
    
    /**
     * Handles the cache property event from the model layer.
     * 
     * @param friendlyMsg The NCRByteBuffer containing the property data.
     * 
     * @param nOffset Offset into the buffer, where the data starts.
     */
    protected void handleCachePropertiesEvent(NCRByteBuffer friendlyMsg, int[] nOffset)
    {
        // The fields are read in a fixed order that must match the model's message: four
        // capability flags, three capability masks, bits per pixel, height, width, the algorithm
        // count and then the list.
        bCapPrematchData = friendlyMsg.getBoolean(nOffset);
        bCapRawSensorData = friendlyMsg.getBoolean(nOffset);
        bCapRealTimeData = friendlyMsg.getBoolean(nOffset);
        bCapTemplateAdaption = friendlyMsg.getBoolean(nOffset);
        nCapSensorColor = friendlyMsg.getInteger(nOffset);
        nCapSensorOrientation = friendlyMsg.getInteger(nOffset);
        nCapSensorType = friendlyMsg.getInteger(nOffset);
        nSensorBPP = friendlyMsg.getInteger(nOffset);
        nSensorHeight = friendlyMsg.getInteger(nOffset);
        nSensorWidth = friendlyMsg.getInteger(nOffset);
        nNumAlgorithms = friendlyMsg.getInteger(nOffset);
        // If the algorithm list cannot be read, both the count and the list are reset, so
        // setAlgorithm then accepts only 0.
        try
        {
            sAlgorithmList = friendlyMsg.getString(nOffset);
        }
        catch (Exception ex2)
        {
            nNumAlgorithms = 0;
            sAlgorithmList = "";
        }
    }
    
    //------------------------------------------------------------------------
    
    /**
     * Handles the initial property values event from the model layer.
     * 
     * @param friendlyMsg The NCRByteBuffer containing the property data.
     * 
     * @param nOffset Offset into the buffer, where the data starts.
     */
    protected void handleInitialPropertyValuesEvent(NCRByteBuffer friendlyMsg, int[] nOffset)
    {
      // Reads the model's starting values in the order algorithm, color, orientation, type,
      // real-time flag. This is not the property ID order that updateModelProperties uses.
      nAlgorithm = friendlyMsg.getInteger(nOffset);
      nSensorColor = friendlyMsg.getInteger(nOffset);
      nSensorOrientation = friendlyMsg.getInteger(nOffset);
      nSensorType = friendlyMsg.getInteger(nOffset);
      bRealTimeDataEnabled = friendlyMsg.getBoolean(nOffset);
    }
    
    //------------------------------------------------------------------------

    /**
     * Handles the raw sensor data event from the model layer.
     * 
     * @param friendlyMsg The NCRByteBuffer containing the raw sensor data.
     * 
     * @param nOffset Offset into the buffer, where the data starts.
     */
    protected void handleRawSensorDataEvent(NCRByteBuffer friendlyMsg, int[] nOffset)
    {
        // rawSensorData is created in the constructor and never set to null, so the length only
        // sizes a new buffer in the guard case.
        int nDataLength = friendlyMsg.getInteger(nOffset);
        if (rawSensorData == null)
        {
            rawSensorData = new NCRByteBuffer(nDataLength);
        }
        // The data is read straight into the shared buffer, which getRawSensorData copies from and
        // clearInput and purging errors empty.
        friendlyMsg.getData(nOffset, rawSensorData);
    }
    
    //------------------------------------------------------------------------

    /**
     * Handles the response messages from the model layer.
     * 
     * @param friendlyMsg The NCRByteBuffer containing the response.
     * 
     * @param nOffset Offset into the buffer, where the data starts.
     */
    protected void handleResponse(NCRByteBuffer friendlyMsg, int[] nOffset)
    {
        // Pull tracker ID from message.
        int nTrackerID = friendlyMsg.getInteger(nOffset);

        // Remove the tracker and process the request.
        NCRSDRequestTracker reqTracker = modelProxy.removeTracker(nTrackerID);

        // The tracker is looked up by the first integer of the reply and removed, so a repeated or
        // unknown ID finds nothing and is ignored. The response event is set even when parsing
        // throws, so anything waiting on it is released either way.
        if (reqTracker != null)
        {
            // Process response.
            try
            {
                // Parse the response message.
                reqTracker.parseResponse(friendlyMsg, nOffset);

                // Set the tracker response event.
                reqTracker.getResponseReceivedEvent().setEvent();
            }
            catch (Exception ex)
            {
                // Set the tracker response event.
                reqTracker.getResponseReceivedEvent().setEvent();
            }
        }
    }

    //------------------------------------------------------------------------
    
    /**
     * Handles the status update from the model layer.
     * 
     * @param friendlyMsg The NCRByteBuffer containing the status.
     * 
     * @param nOffset Offset into the buffer, where the data starts.
     */
    protected void handleStatusEvent(NCRByteBuffer friendlyMsg, int[] nOffset)
    {
        // The status integer is queued unchanged as a status update event, and the event manager
        // delivers it.
        int nStatus = friendlyMsg.getInteger(nOffset);
        
        eventManager.enqueueEvent(new JavaPOSStatusUpdateEvent(nStatus));
    }
}
