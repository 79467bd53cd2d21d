package com.norsarel.retail.diags;

import com.norsarel.retail.service.ANCRSDSimpleProxy;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.NCRSDProviderCriteria;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;
import com.norsarel.retail.util.NCRObjectPoolException;

import java.util.Hashtable;

/**
 * Process-wide, reference-counted proxy to the "DataCapture" provider; every NCRDataCapClient
 * traces through it. getMaster creates the master or adds a reference, and the releaseRef that
 * brings the count to zero terminates it. Without the provider the master still hands out
 * clients: they keep mask and level 0 and trace nothing.
 *
 * Payloads after the short message id:
 * 0x500 master online [byte major][byte minor] -> 0x701 [byte major][byte minor];
 * 0x501 module online [int clientID][str module][str config][str description][4 bytes version]
 * -> 0x702 [int mask][int level]; 0x502 module offline [int clientID];
 * 0x503 trace line [int clientID][int mask][int level][byte prefix][str module][str class]
 * [str method][str extra][bool flag][int n][n bytes];
 * from the provider 0x600 set mask and level [int clientID][int mask][int level]
 * -> 0x703 [bool client found].
 */
public class NCRDataCapMaster extends ANCRSDSimpleProxy
{
    protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
    private static final String gsClassName = "NCRDataCapMaster";

    private static NCRDataCapMaster s_master = null;

    private int nRefs;
    private int nNextClientID;
    // Integer client ID -> NCRDataCapClient
    private Hashtable clients;
    private NCRSDProviderCriteria criteria;


    /**
     * The first call creates and connects the master. Every later call adds a reference, so each
     * call must be matched by one releaseRef. A failed connect is only traced.
     */
    public static synchronized NCRDataCapMaster getMaster()
    {
        gSysTrace.trace(7, gsClassName, "getMaster");
        if (s_master == null)
        {
            s_master = new NCRDataCapMaster();
            try
            {
                s_master.initialize();
            }
            catch (Exception e)
            {
                gSysTrace.trace(16, gsClassName, "getMaster", "Unable to reach the DataCapture provider: " + e.toString());
            }
        }
        else
        {
            s_master.addRef();
        }
        gSysTrace.trace(8, gsClassName, "getMaster");
        return s_master;
    }


    public static synchronized boolean instanceExists()
    {
        return s_master != null;
    }


    // The constructor counts the first reference.
    private NCRDataCapMaster()
    {
        nRefs = 1;
        nNextClientID = 1;
        clients = new Hashtable();
        criteria = new NCRSDProviderCriteria(INCRDataCapProtocol.SERVICE_NAME, 0, 1, "", "", "");
    }


    /**
     * Connects to the provider and tells it the master is online.
     */
    public void initialize() throws NCRSDException
    {
        super.initialize();
        NCRDCMasterOnlineResponseTracker tracker = new NCRDCMasterOnlineResponseTracker(getNextRequestID());
        try
        {
            NCRByteBuffer buffer = sd.getMessageBuffer(4);
            buffer.addShortInteger(INCRDataCapProtocol.MESSAGE_ID_MASTER_ONLINE);
            buffer.addByte(INCRDataCapProtocol.PROTOCOL_MAJOR_VERSION);
            buffer.addByte(INCRDataCapProtocol.PROTOCOL_MINOR_VERSION);
            transmitMessage(myAddr, primaryProviderAddr, buffer, tracker);
        }
        catch (NCRObjectPoolException e)
        {
            throw new NCRSDException(2, e);
        }
        gSysTrace.trace(512, gsClassName, "initialize", "Provider protocol "
                + tracker.getMajorVersion() + "." + tracker.getMinorVersion());
    }


    public synchronized void addRef()
    {
        nRefs++;
    }


    // terminate runs outside this object's lock: it takes the class lock, which getMaster holds
    // while it calls addRef.
    public void releaseRef()
    {
        boolean bLast;
        synchronized (NCRDataCapMaster.class)
        {
            synchronized (this)
            {
                bLast = (--nRefs == 0);
            }
            if (bLast && s_master == this)
                s_master = null;
        }
        if (bLast)
        {
            try
            {
                terminate();
            }
            catch (Exception e)
            {
            }
        }
    }


    /**
     * Disconnects from the provider, which takes the loss as all of this master's modules going
     * offline. Clients still holding the master trace nothing afterwards.
     */
    public void terminate() throws NCRSDException
    {
        synchronized (NCRDataCapMaster.class)
        {
            if (s_master == this)
                s_master = null;
        }
        clients.clear();
        super.terminate();
    }


    private synchronized int getNextRequestID()
    {
        return nReqID++;
    }


    /**
     * Creates a client for the module and announces it to the provider, which answers with the
     * mask and level the client starts with.
     */
    public NCRDataCapClient register(String sModuleName, String sConfigFile, String sDescription,
            byte nVersion1, byte nVersion2, byte nVersion3, byte nVersion4, Object display)
    {
        gSysTrace.trace(7, gsClassName, "register");
        NCRDataCapClient client;
        synchronized (this)
        {
            client = new NCRDataCapClient(this, sModuleName, nNextClientID++);
        }
        clients.put(new Integer(client.getClientID()), client);
        try
        {
            NCRDCMaskAndLevelResponseTracker tracker = new NCRDCMaskAndLevelResponseTracker(getNextRequestID());
            NCRByteBuffer buffer = sd.getMessageBuffer(64);
            buffer.addShortInteger(INCRDataCapProtocol.MESSAGE_ID_MODULE_ONLINE);
            buffer.addInteger(client.getClientID());
            buffer.addString(sModuleName == null ? "" : sModuleName);
            buffer.addString(sConfigFile == null ? "" : sConfigFile);
            buffer.addString(sDescription == null ? "" : sDescription);
            buffer.addByte(nVersion1);
            buffer.addByte(nVersion2);
            buffer.addByte(nVersion3);
            buffer.addByte(nVersion4);
            transmitMessage(myAddr, primaryProviderAddr, buffer, tracker);
            client.setTraceMask(tracker.getMask());
            client.setTraceLevel(tracker.getLevel());
        }
        catch (Exception e)
        {
            gSysTrace.trace(16, gsClassName, "register", "Module online not sent: " + e.toString());
        }
        gSysTrace.trace(8, gsClassName, "register", "client ID = " + client.getClientID());
        return client;
    }


    public void clientOffline(NCRDataCapClient client)
    {
        gSysTrace.trace(7, gsClassName, "clientOffline");
        clients.remove(new Integer(client.getClientID()));
        try
        {
            NCRByteBuffer buffer = sd.getMessageBuffer(6);
            buffer.addShortInteger(INCRDataCapProtocol.MESSAGE_ID_MODULE_OFFLINE);
            buffer.addInteger(client.getClientID());
            transmitMessage(myAddr, primaryProviderAddr, buffer);
        }
        catch (Exception e)
        {
            gSysTrace.trace(16, gsClassName, "clientOffline", "Module offline not sent: " + e.toString());
        }
        gSysTrace.trace(8, gsClassName, "clientOffline");
    }


    /**
     * Sends one trace line; the client has already checked it against its mask and level. A line
     * that cannot be sent is dropped.
     */
    public void trace(NCRDataCapClient client, int nMask, int nLevel, String sModuleName, String sClass,
            String sMethod, int prefix, String sExtra, byte[] bytes, boolean bFlag)
    {
        try
        {
            NCRByteBuffer buffer = sd.getMessageBuffer(128);
            buffer.addShortInteger(INCRDataCapProtocol.MESSAGE_ID_TRACE_LINE);
            buffer.addInteger(client.getClientID());
            buffer.addInteger(nMask);
            buffer.addInteger(nLevel);
            buffer.addByte((byte) prefix);
            buffer.addString(sModuleName == null ? "" : sModuleName);
            buffer.addString(sClass == null ? "" : sClass);
            buffer.addString(sMethod == null ? "" : sMethod);
            buffer.addString(sExtra == null ? "" : sExtra);
            buffer.addBoolean(bFlag);
            buffer.addInteger(bytes == null ? 0 : bytes.length);
            if (bytes != null)
                buffer.addData(bytes);
            transmitMessage(myAddr, primaryProviderAddr, buffer);
        }
        catch (Exception e)
        {
            gSysTrace.trace(32, gsClassName, "trace", "Trace line dropped: " + e.toString());
        }
    }


    /**
     * 0x600 from the provider sets a client's mask and level; the answer tells whether the client
     * exists.
     */
    public void messageReceived(NCRSDAddress partner, NCRSDAddress myAddress,
            NCRByteBuffer message, int nProxyReqID, int nProviderReqID)
    {
        int[] readPos = { 0 };
        if (message.getShortInteger(readPos) != INCRDataCapProtocol.MESSAGE_ID_SET_MASK_AND_LEVEL)
            return;
        int nClientID = message.getInteger(readPos);
        int nMask = message.getInteger(readPos);
        int nLevel = message.getInteger(readPos);
        NCRDataCapClient client = (NCRDataCapClient) clients.get(new Integer(nClientID));
        if (client != null)
        {
            client.setTraceMask(nMask);
            client.setTraceLevel(nLevel);
        }
        try
        {
            NCRByteBuffer response = sd.getMessageBuffer(3);
            response.addShortInteger(INCRDataCapProtocol.MESSAGE_ID_RESPONSE_BOOLEAN);
            response.addBoolean(client != null);
            respondToMessage(myAddress, partner, response, nProxyReqID);
        }
        catch (Exception e)
        {
            gSysTrace.trace(16, gsClassName, "messageReceived", "Response not sent: " + e.toString());
        }
    }


    protected boolean connectsToSingleProvider()
    {
        return true;
    }


    protected NCRSDProviderCriteria getProviderCriteria()
    {
        return criteria;
    }


    protected int getSpecialSupportFlags()
    {
        return 0;
    }
}
