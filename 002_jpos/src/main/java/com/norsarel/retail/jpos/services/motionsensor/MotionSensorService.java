package com.norsarel.retail.jpos.services.motionsensor;

import com.norsarel.retail.jpos.services.ANCRSharableService;
import com.norsarel.retail.jpos.services.JavaPOSStatusUpdateEvent;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.MotionSensorService110;

/**
 * Tracks motion state from device messages and clears it once no detection arrives for nTimeout.
 */
public class MotionSensorService extends ANCRSharableService implements MotionSensorService110
{
    
    /* Device Category is constant for all MotionSensor devices */
    private static final String DEVICE_CATEGORY = "MotionSensor";
    /* Session variables */
    private boolean bMotion = false;
    private int nTimeout = 1000;
    /**
     * The timer task reads this under motionLock. Each detection moves it forward, so tasks
     * scheduled earlier find it too recent and do nothing.
     */
    private long nLastMotionTime = 0;
    private Timer motionTimer = new Timer();
    private MotionTimerTask motionTimerTask;
    private NCREvent evtMotion = new NCREvent();
    /**
     * Guards bMotion, nLastMotionTime and evtMotion between the device message handler and the
     * timer thread.
     */
    private Object motionLock = new Object();
    /* Localized strings for this service */
    private ResourceBundle strMotionResources = ResourceBundle
            .getBundle("com.norsarel.retail.jpos.res.MotionSensorServiceResources", Locale.getDefault());
    
    public MotionSensorService()
    {
        sDeviceServiceDescription = strResources.getString("MotionSensorDesc");
        // JavaPOS version encoding is major * 1000000 + minor * 1000 + build, so this is 1.10.0.
        nDeviceServiceVersion = 1010000;
    }
    
    public boolean getMotion() throws JposException
    {
        checkEntry(5);
        return bMotion;
    }
    
    public int getTimeout() throws JposException
    {
        checkEntry(5);
        return nTimeout;
    }
    
    /**
     * Values below 1000 are raised to 1000, so 250 stores 1000. There is no upper bound.
     */
    public void setTimeout(int nTimeout) throws JposException
    {
        checkEntry(5);
        // if nTimeout < 1000 default to 1000 and no need to throw exception
        if (nTimeout < 1000)
        {
            nTimeout = 1000;
        }
        this.nTimeout = nTimeout;
    }
    
    /**
     * Returns as soon as evtMotion is set and throws JPOS_E_TIMEOUT otherwise. The timeout has the
     * same 1000 floor as setTimeout.
     */
    public void waitForMotion(int timeout) throws JposException
    {
        checkEntry(5);
        // if timeout < 1000 default to 1000 and no need to throw exception
        if (timeout < 1000)
        {
            timeout = 1000;
        }
        // Wait for motion, failing if none is seen within the timeout
        if (evtMotion.waitEvent(timeout) == false)
        {
            throw new JposException(JposConst.JPOS_E_TIMEOUT,
                    strMotionResources.getString("WaitTimedOut"));
        }
    }
    
    protected byte getDeviceSpecificProtocolMajorVersion()
    {
        return INCRMotionSensorModelLayerConst.PROTOCOL_MAJOR_VERSION;
    }
    
    protected byte getDeviceSpecificProtocolMinorVersion()
    {
        return INCRMotionSensorModelLayerConst.PROTOCOL_MINOR_VERSION;
    }
    
    protected String getModelLayerInterface()
    {
        return INCRMotionSensorModelLayerConst.MOTION_SENSOR_MODEL_LAYER_INTERFACE_NAME;
    }
    
    /**
     * Reset all resets all properties and status for this device.
     * 
     * @param nProperties
     */
    @Override
    protected synchronized void resetProperties(int nProperties)
    {
        super.resetProperties(nProperties);
        // Only reset levels of 3 and above clear motion state. Lower levels keep the timer,
        // timeout and motion flag.
        if (nProperties >= 3)
        {
            synchronized (motionLock)
            {
                /* Clear the timer & create a new timer */
                motionTimer.cancel();
                // A cancelled Timer rejects further schedule calls, so a new one is needed before the
                // next detection.
                motionTimer = new Timer();
                /* Reset the timeout */
                nTimeout = 1000;
                /* Set Motion to false */
                bMotion = false;
                /* Reset the waitForMotion event */
                evtMotion.resetEvent();
            }
        }
    }

    /** Process our MotionSensor specific messages. */
    @Override
    protected void processDeviceSpecificMessage(short nMsgId,
            NCRByteBuffer dataBuf,
            int[] nIndex,
            ANCRSDBaseConnectionHandler device)
    {
        switch (nMsgId)
        {
            case INCRMotionSensorModelLayerConst.MESSAGE_ID_MOTION_DETECTED:
            {
                synchronized (motionLock)
                {
                    /* Set Motion to true */
                    bMotion = true;
                    /* Set the waitForMotion event */
                    evtMotion.setEvent();
                    /* Set Last motion time to current time */
                    nLastMotionTime = System.currentTimeMillis();
                    /* Fire a motion detected status update event */
                    fireMotionEvent(1);
                    /* Create a new timer Task & schedule it */
                    motionTimerTask = new MotionTimerTask(this);
                    // Every detection schedules its own task and earlier ones stay queued. With a
                    // 1000 timeout and motions at 0 and 600, the task firing at 1000 sees only 400
                    // elapsed and skips.
                    motionTimer.schedule(motionTimerTask, nTimeout);
                }
                break;
            }
        }
    }
    
    public String getDeviceCategory()
    {
        return DEVICE_CATEGORY;
    }
    
    /** The motion timer task to check for timeout period */
    private static class MotionTimerTask extends TimerTask
    {
        private final MotionSensorService service;

        private MotionTimerTask(final MotionSensorService service)
        {
            this.service = service;
        }

        public void run()
        {
            // Holding motionLock keeps this check from interleaving with a detection that updates
            // nLastMotionTime.
            synchronized (service.motionLock)
            {
                if ((System.currentTimeMillis() - service.nLastMotionTime) >= service.nTimeout)
                {
                    /* Reset Motion to false */
                    service.bMotion = false;
                    /* Reset the waitForMotion event */
                    service.evtMotion.resetEvent();
                    /* Fire a motion stopped status update event */
                    service.fireMotionEvent(2);
                }
            }
        }
    }
    
    /** Helper method to fire a MotionSensor Status Update Event. */
    private void fireMotionEvent(int nEvent)
    {
        // The status codes used by callers are 1 for motion detected and 2 for motion stopped.
        JavaPOSStatusUpdateEvent evt = new JavaPOSStatusUpdateEvent(nEvent);
        eventManager.enqueueEvent(evt);
    }
}
