/*
 * Client-side proxy to the configuration data provider, shared by all callers as one
 * reference-counted instance. getInstance builds and initializes it on first use and counts later
 * users; releaseRef terminates it and clears the shared slot when the last reference goes.
 * initialize sends a connect message, and openKey sends a key request, then reads the result
 * status and key handle from a status tracker. Key-change messages arrive in messageReceived and
 * are mapped to an event type, parsed and queued on eventMgr. processRequest then hands each event
 * to the listener whose handle, given out by addKeyListener, the event carries.
 */
package com.norsarel.retail.config;

import com.norsarel.retail.req.ANCRRequestObject;
import com.norsarel.retail.req.INCRRequestProcessor;
import com.norsarel.retail.req.NCRQueuedRequestManager;
import com.norsarel.retail.service.ANCRSDSimpleProxy;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.NCRSDProviderCriteria;
import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDStatusIntegerRequestTracker;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;
import com.norsarel.retail.util.NCRObjectPoolException;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class NCRConfigDataProxy extends ANCRSDSimpleProxy implements INCRConfigData, INCRCDHelper, INCRRequestProcessor
{
    protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
    private static final String gsClassName = "NCRConfigDataProxy";

    /**
     * Returned by getProviderCriteria to select the "NCRConfigData" provider.
     */
    protected final static NCRSDProviderCriteria svcCriteria = new NCRSDProviderCriteria("NCRConfigData", 0, 1, "", "", "");

    /**
     * The shared instance; it is set in the class-locked getInstance and cleared in releaseRef
     * under the same class lock.
     */
    private static NCRConfigDataProxy g_CDProxy = null;

    /**
     * Starts at 1 for the getInstance call that creates the instance; each later getInstance adds
     * one, so each caller owes exactly one releaseRef.
     */
    private int nRefs = 0;
    private int nSpecialSupportFlags;
    private byte nProviderMajorProtocolVersion;
    private byte nProviderMinorProtocolVersion;
    private int nUniqueID;
    /**
     * Set only after the connect message is sent without an exception; it stops initialize from
     * reconnecting and terminate from tearing down twice.
     */
    private boolean bInitialized;
    /**
     * Maps Integer listener handles to INCRCDKeyChangeListener objects; the Hashtable does its own
     * locking for put, get and remove.
     */
    private Dictionary mapKeyListeners;
    /**
     * Next handle to give out; starting at 1 keeps handles positive, so -1 from removeKeyListener
     * can mean "not found".
     */
    private int nListenerID;
    /**
     * Queue that receives parsed key-change events from handleKeyChangedEvent.
     */
    private NCRQueuedRequestManager eventMgr;

    /**
     * If initialize fails to connect it only traces the error, so the instance returned can be
     * unconnected; callers learn of it when later requests fail.
     */
    public synchronized static INCRConfigData getInstance()
    {
        gSysTrace.trace(7, gsClassName, "getInstance");

        if (g_CDProxy == null)
        {
            gSysTrace.trace(512, gsClassName, "getInstance", "Creating NCRConfigDataProxy");
            g_CDProxy = new NCRConfigDataProxy();
            g_CDProxy.initialize();
        }
        else
        {
            g_CDProxy.addRef();
        }
        gSysTrace.trace(8, gsClassName, "getInstance");

        return g_CDProxy;
    }

    NCRConfigDataProxy()
    {
        gSysTrace.trace(7, gsClassName, "NCRConfigDataProxy");
        nRefs = 1;
        nUniqueID = 1;
        mapKeyListeners = new Hashtable();
        nListenerID = 1;
        eventMgr = new NCRQueuedRequestManager();

        gSysTrace.trace(8, gsClassName, "NCRConfigDataProxy");
    }

    public synchronized void addRef()
    {
        nRefs++;
    }

    /**
     * Locks the class before the instance, the same order getInstance uses when it calls addRef,
     * so the two cannot deadlock. At zero references, terminate runs with its exceptions dropped
     * and the slot is cleared, so the next getInstance builds a fresh proxy.
     */
    public void releaseRef()
    {
        synchronized (NCRConfigDataProxy.class)
        {
            synchronized (this)
            {
                gSysTrace.trace(7, gsClassName, "releaseRef");
                nRefs--;
                if (nRefs == 0)
                {
                    try
                    {
                        terminate();
                    }
                    catch (Exception ex1)
                    {
                    }
                    nRefs = 0;
                    g_CDProxy = null;
                }
                gSysTrace.trace(8, gsClassName, "releaseRef");
            }
        }
    }


    /**
     * Order matters: the base proxy must be set up before sd, myAddr and primaryProviderAddr are
     * used, and eventMgr is started before any event can arrive.
     */
    public void initialize()
    {
        gSysTrace.trace(7, gsClassName, "initialize");
        if (!bInitialized)
            try
            {
                super.initialize();
                eventMgr.initialize();

                // connect request: message id followed by protocol major and minor version
                NCRByteBuffer messageBuffer = sd.getMessageBuffer(4);
                messageBuffer.addShortInteger((short) 1024);
                messageBuffer.addByte((byte) 1);
                messageBuffer.addByte((byte) 1);

                transmitMessage(myAddr, primaryProviderAddr, messageBuffer);
                bInitialized = true;
            }
            catch (Exception ex)
            {
                gSysTrace.trace(16, gsClassName, "initialize", "Failed to connect with provider, error: " + ex.toString());
            }
        gSysTrace.trace(8, gsClassName, "initialize");
    }    


    public synchronized void terminate()
    {
        gSysTrace.trace(7, gsClassName, "terminate");
        if (bInitialized)
        {
            // The event queue is stopped before the base proxy; an exception from the base is
            // ignored so the flag is still cleared.
            eventMgr.terminate();
            try
            {
                super.terminate();
            }
            catch (Exception ex) {}

            bInitialized = false;
        }
        gSysTrace.trace(8, gsClassName, "terminate");
    }


    /**
     * A null or empty key fails at once with code 4 and sends nothing.
     */
    public INCRCDKey openKey(String sKey) throws NCRCDException
    {
        gSysTrace.trace(7, gsClassName, "OpenKey", "sKey = \"" + sKey + "\"");

        NCRCDKey key = null;
        NCRSDStatusIntegerRequestTracker tracker;
        if (sKey == null || sKey.length() == 0)
        {
            gSysTrace.trace(7, gsClassName, "OpenKey", "Invalid parameter: null or empty sKey");
            throw new NCRCDException(4);
        }

        // nReqID is the inherited request counter; the post-increment gives this request its own
        // id, shared with getRequestID.
        tracker = new NCRSDStatusIntegerRequestTracker(nReqID++);
        // message id, then the key string as two bytes per character
        int nSize = 5 + sKey.length() * 2;

        try
        {
            NCRByteBuffer messageBuffer = sd.getMessageBuffer(nSize);
            messageBuffer.addShortInteger((short) 1025);
            messageBuffer.addString(sKey);

            transmitMessage(myAddr, primaryProviderAddr, messageBuffer, tracker, false);
            // A nonzero provider status is rethrown as an NCRCDException carrying that same code.
            int status = tracker.getStatus();
            if (status != 0)
                throw new NCRCDException(status);

            // The tracker's response is the key handle; passing this lets the key send its own
            // requests through the helper methods below.
            key = new NCRCDKey(tracker.getResponse(), this);
            gSysTrace.trace(7, gsClassName, "OpenKey", "Created key object " + key + " for the returned handle");
        }
        catch (NCRCDException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new NCRCDException(6, ex);
        }

        gSysTrace.trace(8, gsClassName, "OpenKey");

        return key;
    }


    public int getRequestID()
    {
        return nReqID++;
    }


    /**
     * Helper for key objects: they build messages from the same pool the proxy uses.
     */
    public NCRByteBuffer getSDMessageBuffer(int size) throws NCRObjectPoolException
    {
        return sd.getMessageBuffer(size);
    }


    /**
     * Always sends to the primary provider from this proxy's own address, with fixed values for
     * the remaining base-overload arguments.
     */
    public void transmitMessage(NCRByteBuffer buffer, NCRSDRequestTracker tracker) throws NCRSDException
    {
        transmitMessage(myAddr, primaryProviderAddr, buffer, null, tracker, 0, false);
    }


    /**
     * Each call gets a new handle, even for a listener already added, so a listener added twice is
     * stored twice and is removed one entry per call.
     */
    public int addKeyListener(INCRCDKeyChangeListener listener)
    {
        int nHandle = nListenerID++;
        Integer hKey = new Integer(nHandle);
        mapKeyListeners.put(hKey, listener);
        return nHandle;
    }


    /**
     * Linear scan using equals; only the first match found in the Hashtable's enumeration order is
     * removed, and -1 is returned when none matches.
     */
    public int removeKeyListener(INCRCDKeyChangeListener listener)
    {
        int nHandle = -1;
        Integer hKey = null;

        Enumeration enumeration = mapKeyListeners.keys();
        while (enumeration.hasMoreElements())
        {
            hKey = (Integer)enumeration.nextElement();
            if (listener.equals(mapKeyListeners.get(hKey)))
            {
                nHandle = hKey.intValue();
                break;
            }
        }

        // When nothing matched, hKey still holds the last key enumerated, so the decision must
        // rest on nHandle, not on hKey.
        if (nHandle != -1)
            mapKeyListeners.remove(hKey);

        return nHandle;
    }


    public void messageReceived(NCRSDAddress sourceAddr, NCRSDAddress destAddr, NCRByteBuffer buffer, int correlID1, int correlID2)
    {
        gSysTrace.trace(7, gsClassName, "messageReceived", "msg:", buffer.getBuffer());
        // A one-element array serves as a shared read cursor, so the parsing methods called below
        // continue right after the 2-byte message id.
        int[] readPos = new int[1];
        readPos[0] = 0;

        int msgId = buffer.getShortInteger(readPos);

        switch (msgId)
        {
            // connect response
            case 1024:
                // The connect response needs no handling.
                break;

            // key change events
            case 1216:
            case 1217:
            case 1218:
            case 1219:
            case 1220:
                handleKeyChangedEvent(msgId, buffer, readPos);
                break;

            default:
                gSysTrace.trace(16, gsClassName, "messageReceived", "Unknown message id (" + msgId + ") received");
                break;
        }

        gSysTrace.trace(8, gsClassName, "messageReceived");
    }


    protected boolean connectsToSingleProvider()
    {
        return true;
    }


    protected NCRSDProviderCriteria getProviderCriteria()
    {
        return svcCriteria;
    }


    protected int getSpecialSupportFlags()
    {
        return nSpecialSupportFlags;
    }
    
    
    /**
     * Called only for ids 1216 to 1220; for example id 1218 becomes type 2, which processRequest
     * sends to propertyCreated.
     */
    void handleKeyChangedEvent(int nMsgID, NCRByteBuffer buffer, int[] readPos)
    {
        gSysTrace.trace(7, gsClassName, "handleKeyChangedEvent", "nMsgID = " + nMsgID);

        int eventType = 0;

        // map the message id to the event type dispatched in processRequest
        switch (nMsgID)
        {
            case 1216:
                eventType = 4;
                break;

            case 1217:
                eventType = 5;
                break;

            case 1218:
                eventType = 2;
                break;

            case 1219:
                eventType = 3;
                break;

            case 1220:
                eventType = 1;
                break;
        }

        NCRCDKeyChangedEvent event = new NCRCDKeyChangedEvent(eventType, this);
        try {
          event.parseFromResponse(buffer, readPos);
        } catch (Exception e) {
          gSysTrace.trace(16, gsClassName, "handleKeyChangedEvent",
            "Malformed event message - dropping");
          gSysTrace.trace(8, gsClassName, "handleKeyChangedEvent");
          return;
        }

        // Queued rather than dispatched here, which hands the listener callbacks to the request
        // manager instead of the receive path.
        eventMgr.addRequest(event);

        gSysTrace.trace(8, gsClassName, "handleKeyChangedEvent");
    }


    public void preProcessRequest(ANCRRequestObject request)
    {
    }


    /**
     * Assumes every request is a key-changed event. An event whose listener was removed in the
     * meantime finds null and is skipped; event types outside 1 to 5 are ignored.
     */
    public void processRequest(ANCRRequestObject request)
    {
        gSysTrace.trace(7, gsClassName, "processRequest");

        NCRCDKeyChangedEvent event = (NCRCDKeyChangedEvent)request;
        Integer hKey = new Integer(event.getListenerHandle());
        INCRCDKeyChangeListener listener = (INCRCDKeyChangeListener)mapKeyListeners.get(hKey);

        if (listener != null)
        {
            switch(event.getEventType())
            {
                case 1:
                    listener.propertyChanged(event);
                    break;

                case 2:
                    listener.propertyCreated(event);
                    break;

                case 3:
                    listener.propertyDeleted(event);
                    break;

                case 4:
                    listener.subkeyCreated(event);
                    break;

                case 5:
                    listener.subkeyDeleted(event);
                    break;
            }
        }

        gSysTrace.trace(8, gsClassName, "processRequest");
    }


    public void postProcessRequest(ANCRRequestObject request)
    {
    }
}
