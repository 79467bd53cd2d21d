/*
 * Keeps this process's JavaPOS entry registry (the JCL) under the control of a remote JCL data
 * source provider, reached through the service-directory proxy base class. A reference-counted
 * singleton is created, shared and released through static start and stop methods under
 * g_ProxyLock. initialize connects and sends the protocol version, and later starts retry it until
 * it succeeds. The provider's requests arrive in messageReceived, which reads the message type and
 * reply id and dispatches to one handler per type. Each handler edits or reads the registry and
 * answers with a status, string-list or entry response; in every handler that reports a status, an
 * exception becomes status 1 instead of propagating.
 */
package com.norsarel.retail.jpos.jcl;

import com.norsarel.retail.service.ANCRSDSimpleProxy;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDProviderCriteria;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import jpos.config.CompositeRegPopulator;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.JposRegPopulator;
import jpos.config.simple.SimpleEntry;
import jpos.loader.JposServiceLoader;
import jpos.util.JposProperties;

public class JCLDataSourceProxy extends ANCRSDSimpleProxy
{
    
    // System trace
    protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
    private static final String gsClassName = "JCLDataSourceProxy";
    
    // Provider search criteria
    protected static final NCRSDProviderCriteria svcCriteria = new NCRSDProviderCriteria(INCRJCLDSProtocol.SERVICE_NAME,
            0,
            1,
            "", 
            "", 
            "");
            
    /**
     * Null before the first start and again after releaseRef brings the count to zero.
     */
    private static JCLDataSourceProxy g_Proxy = null;
    /**
     * Plain monitor object, used so creation and reference changes through the static methods
     * never interleave.
     */
    private static Object g_ProxyLock = new Object();
    
    /**
     * The first call constructs the proxy with a count of 1 and connects it. Later calls add a
     * reference and call initialize again, which does nothing once it has succeeded. Example:
     * three starts leave nRefs at 3, so three stopJCLProxy calls are needed before terminate runs.
     */
    public static void startJCLProxy()
    {
        synchronized (g_ProxyLock)
        {
            if (g_Proxy == null)
            {
                g_Proxy = new JCLDataSourceProxy();
                
                try
                {
                    g_Proxy.initialize();
                }
                catch (Exception ex)
                {
                    g_Proxy = null;
                }
            }
            else
            {
                g_Proxy.addRef();
                // Connects now if the provider could not be reached before
                g_Proxy.initialize();
            }
        }
    }
    
    /**
     * Drops one reference; the proxy is terminated and the singleton cleared only when the count
     * reaches zero. Each call must follow a start whose proxy is still live, because g_Proxy is
     * used directly.
     */
    public static void stopJCLProxy()
    {
        synchronized(g_ProxyLock)
        {
            g_Proxy.releaseRef();
        }
    }
    
    /**
     * Number of outstanding starts; changed only in the synchronized addRef and releaseRef, apart
     * from the constructor.
     */
    private int nRefs = 0;
    
    /**
     * Value handed to the base class through getSpecialSupportFlags.
     */
    private int nSpecialSupportFlags;
    
    private byte nProviderMajorProtocolVersion;
    private byte nProviderMinorProtocolVersion;
    
    private int nUniqueID;
    /**
     * True only after the version message was sent. initialize skips all work while it is set, and
     * terminate tears down only while it is set, so repeated calls of either do nothing.
     */
    private boolean bInitialized;
    
    /**
     * Fetched once from the service manager at construction. Every handler reads and edits entries
     * through it, and nothing is written to the populators' files until a SAVE_JCL request
     * arrives.
     */
    private JposEntryRegistry jcl;
    
    /**
     * Constructor
     */
    JCLDataSourceProxy()
    {
        gSysTrace.trace(7, gsClassName, "JCLDataSourceProxy");
        
        // The start that constructs the proxy counts as its first reference, so startJCLProxy
        // calls addRef only for later starts.
        nRefs = 1;
        
        nUniqueID = 1;
        jcl = JposServiceLoader.getManager().getEntryRegistry();
        
        gSysTrace.trace(8, gsClassName, "JCLDataSourceProxy");
    }
    
    /**
     * addRef
     * 
     * Increments the provider proxy reference count.  As long as the count is greater than zero, the proxy is not ready to go away.
     */
    public synchronized void addRef()
    {
        nRefs++;
        return;
    }
    
    /**
     * releaseRef
     * 
     * Decrement the reference count.  If the reference count is zero...set a reference to this object to null,ala singleton clean up :)
     *
     */
    public synchronized void releaseRef()
    {
        gSysTrace.trace(7, gsClassName, "releaseRef");
        
        nRefs--;
        
        // At zero, terminate disconnects only if initialize had succeeded. Any exception from it
        // is ignored so the singleton is still cleared and the next startJCLProxy builds a new
        // proxy.
        if (nRefs == 0)
        {
            try
            {
                terminate();
            }
            catch (Exception ex)
            {
            }
            g_Proxy = null;
        }
        gSysTrace.trace(8, gsClassName, "releaseRef");
        return;
    }

    /**
     * initialize
     * 
     * Connect up to the JCL data source provider.
     * 
     */
    public void initialize()
    {
        gSysTrace.trace(7, gsClassName, "initialize");
        // Once the version message has gone out, this whole method is a no-op, which is why
        // startJCLProxy can call it on every start.
        if (!bInitialized)
        {
            try
            {
                // Let the base object do its thing first...
                super.initialize();
                
                // Here, we need to send a capabilities message to the provider.  This message contains info
                // about us such as our protocol version.
                NCRByteBuffer buffer = sd.getMessageBuffer(4); // Short + byte + byte
                
                // Messages ids
                buffer.addShortInteger(INCRJCLDSProtocol.MESSAGE_ID_VERSION_INFO);
                
                buffer.addByte(INCRJCLDSProtocol.PROTOCOL_MAJOR_VERSION);
                buffer.addByte(INCRJCLDSProtocol.PROTOCOL_MINOR_VERSION);
                
                // Now send it
                transmitMessage(myAddr, primaryProviderAddr, buffer);
                
                // Set only after transmitMessage returns, so a failure anywhere above leaves it
                // false and the next start retries the whole connection.
                bInitialized = true;
            }
            catch (Exception ex)
            {
                gSysTrace.trace(16, gsClassName, "initialize", 
                    new StringBuffer("Failed to connect with provider, error: ").append(ex.toString()).toString());
                // Undo the partial registration, so that the next start can try again
                try
                {
                    super.terminate();
                }
                catch (Exception exTerm)
                {
                }
            }
        }
        gSysTrace.trace(8, gsClassName, "initialize");
        return;
    }

    /**
     * terminate
     * 
     * Simply shut down connections to the JCL data source provider etc.
     *
     */
    public synchronized void terminate()
    {
        gSysTrace.trace(7, gsClassName, "terminate");
        // The base class is asked to terminate only after a completed initialize; a failed
        // initialize has already done its own base terminate.
        if (bInitialized)
        {
            try
            {
                super.terminate();
            }
            catch (Exception ex)
            {
            }
            
            // Cleared even if the base terminate threw, so a later initialize connects again.
            bInitialized = false;
        }
        
        gSysTrace.trace(8, gsClassName, "terminate");
        return;
    }
    
    /**
     * messageReceived
     * 
     * Override base object to implement our svc version on this same function.
     */
    public void messageReceived(NCRSDAddress sourceAddress, NCRSDAddress destinationAddress,
         NCRByteBuffer buffer, int lengthFlag, int messageID)
    {
        gSysTrace.trace(7, gsClassName, "messageReceived", "msg:", buffer.getBuffer());
        int nMessageID = -1;
        // A one-element array serves as a read cursor passed by reference. Each getShortInteger,
        // getInteger and getString call on the buffer reads from nStartIndex[0] and moves past
        // what it read, so the handlers continue where this method stopped.
        int[] nStartIndex = new int[1];
        
        nStartIndex[0] = 0;
        // The first short in the buffer contains the message type; request messages follow it with
        // the id used to answer them.
        nMessageID = buffer.getShortInteger(nStartIndex);
        
        // For every request except RELOAD_JCL, the int after the type is read here, before the
        // handler runs, and passed on as the id for respondToMessage. Example: a DELETE_ENTRY body
        // is short 0x4403, then the int reply id, then the device name string.
        switch (nMessageID)
        {
            // A VERSION_INFO from the provider needs no action here.
            case INCRJCLDSProtocol.MESSAGE_ID_VERSION_INFO:
                break;
                
            case INCRJCLDSProtocol.MESSAGE_ID_CREATE_ENTRY:
                handleCreateEntry(buffer, nStartIndex, buffer.getInteger(nStartIndex));
                break;
                
            case INCRJCLDSProtocol.MESSAGE_ID_OPEN_ENTRY:
                handleOpenEntry(buffer, nStartIndex, buffer.getInteger(nStartIndex));
                break;
                
            case INCRJCLDSProtocol.MESSAGE_ID_DELETE_ENTRY:
                handleDeleteEntry(buffer, nStartIndex, buffer.getInteger(nStartIndex));
                break;
                
            case INCRJCLDSProtocol.MESSAGE_ID_LIST_ENTRIES:
                handleListEntries(buffer, nStartIndex, buffer.getInteger(nStartIndex));
                break;
                
            case INCRJCLDSProtocol.MESSAGE_ID_DELETE_PROPERTY:
                handleDeleteProperty(buffer, nStartIndex, buffer.getInteger(nStartIndex));
                break;
                
            case INCRJCLDSProtocol.MESSAGE_ID_DELETE_PROPERTIES_PARTIAL:
                handleDeletePropertiesPartial(buffer, nStartIndex, buffer.getInteger(nStartIndex));
                break;
                
            case INCRJCLDSProtocol.MESSAGE_ID_SET_PROPERTY_VALUE:
                handleSetProperty(buffer, nStartIndex, buffer.getInteger(nStartIndex));
                break;
                
            case INCRJCLDSProtocol.MESSAGE_ID_SAVE_JCL:
                handleSaveJCL(buffer, nStartIndex, buffer.getInteger(nStartIndex));
                break;
                
            case INCRJCLDSProtocol.MESSAGE_ID_RELOAD_JCL:
                // RELOAD_JCL carries no reply id, so only the cursor is passed on.
                handleReloadJCL(buffer, nStartIndex);
                break;
                
            default:
                // bad message...
                gSysTrace.trace(16, gsClassName, "messageReceived", 
                    new StringBuffer("Unknown message id (").append(nMessageID).append(") received").toString());
                break;    
        }
        
        gSysTrace.trace(8, gsClassName, "messageReceived");
        return;
    }
    
    /**
     * connectsToSingleProvider
     * 
     * The JCL data source provider is a singleton provider.
     */
     protected boolean connectsToSingleProvider()
     {
        return true;
     }
     
    /**
     * getProviderCriteria
     *
     * Each DS implementation must override this hook to supply the criteria that the base object
     * will use to find the provider.
     */
    protected NCRSDProviderCriteria getProviderCriteria()
    {
        return svcCriteria;
    }
    
    /**
     * getSpecialSupportFlags
     * 
     * Returns the flags telling the base object which special features the provider supports.
     */
    protected int getSpecialSupportFlags()
    {
        return nSpecialSupportFlags;
    }
    
    /**
     *
     * HANDLE* methods here...
     * Result status: 0 = ok, 1 = error.
     * 
     */
    void handleCreateEntry(NCRByteBuffer buffer, int[] nStartIndex, int nMessageID)
    {
        // Reads one string, the device name. An existing entry with that name is returned
        // unchanged instead of being replaced, so repeated CREATE requests give the same entry.
        // Otherwise a new SimpleEntry is added to the registry only; it reaches a file only when
        // SAVE_JCL runs.
        gSysTrace.trace(7, gsClassName, "handleCreateEntry");
        int nResultStatus = 1;
        JposEntry jposEntry = null;
        
        try
        {
            String uniqueDeviceName = buffer.getString(nStartIndex);
            
            jposEntry = jcl.getJposEntry(uniqueDeviceName);
            
            if (jposEntry == null)
            {
                // create a new JPOS entry...
                JposRegPopulator regPop = JposServiceLoader.getManager().getRegPopulator();
                
                // With a composite populator, the new entry is bound to the default populator.
                // handleSaveJCL also places entries that no other populator lists with the default
                // populator.
                if (regPop.isComposite())
                {
                    regPop = ((CompositeRegPopulator)regPop).getDefaultPopulator();
                }
                
                jposEntry = new SimpleEntry(uniqueDeviceName, regPop);
                jcl.addJposEntry(jposEntry);
            }
                    
            // Reached without an exception, the entry is always non-null here, so status 0 means
            // the entry existed or was added.
            if (jposEntry != null)
            {
                nResultStatus = 0;
            }
        }
        catch (Exception ex)
        {
            nResultStatus = 1;
        }
        
        try
        {
            // A failed lookup or creation still gets a reply: an ENTRY_RESPONSE holding status 1
            // and no property data.
            NCRByteBuffer buf2 = makeEntryResponse(jposEntry, nMessageID, nResultStatus);
            
            respondToMessage(myAddr, primaryProviderAddr, buf2, nMessageID);
        }
        catch (Exception ex1)
        {
            gSysTrace.trace(16, gsClassName, "handleCreateEntry", 
                new StringBuffer("Failed to respond to provider, error: ").append(ex1.toString()).toString());
        }
        
        gSysTrace.trace(8, gsClassName, "handleCreateEntry");
        return;
    }
    
    void handleOpenEntry(NCRByteBuffer buffer, int[] nStartIndex, int nMessageID)
    {
        // Read-only. The reply has status 0 plus all the entry's properties when the name exists,
        // and status 1 otherwise.
        gSysTrace.trace(7, gsClassName, "handleOpenEntry");
        int nResultStatus = 1;
        JposEntry jposEntry = null;
        
        try
        {
            String uniqueDeviceName = buffer.getString(nStartIndex);
            
            jposEntry = jcl.getJposEntry(uniqueDeviceName);
        
            if (jposEntry != null)
            {
                nResultStatus = 0;
            }
        }
        catch (Exception ex)
        {
            nResultStatus = 1;
        }
        
        try
        {
            NCRByteBuffer buf2 = makeEntryResponse(jposEntry, nMessageID, nResultStatus);
            
            respondToMessage(myAddr, primaryProviderAddr, buf2, nMessageID);
        }
        catch (Exception ex1)
        {
            gSysTrace.trace(16, gsClassName, "handleOpenEntry", 
                new StringBuffer("Failed to respond to provider, error: ").append(ex1.toString()).toString());
        }
        
        gSysTrace.trace(8, gsClassName, "handleOpenEntry");
        return;
    }
    
    void handleDeleteEntry(NCRByteBuffer buffer, int[] nStartIndex, int nMessageID)
    {
        // Status 0 only if the name was present and was removed; an unknown name gives status 1.
        gSysTrace.trace(7, gsClassName, "handleDeleteEntry");
        
        int nResultStatus = 1;
        
        try
        {
            String uniqueDeviceName = buffer.getString(nStartIndex);
            
            if (jcl.hasJposEntry(uniqueDeviceName))
            {
                jcl.removeJposEntry(uniqueDeviceName);
                nResultStatus = 0;
            }
        }
        catch (Exception ex)
        {
            nResultStatus = 1;
        }
        
        try
        {
            NCRByteBuffer buf2 = sd.getMessageBuffer(6); // short + int
            
            // What are we?
            buf2.addShortInteger(INCRJCLDSProtocol.MESSAGE_ID_STATUS_RESPONSE);

            buf2.addInteger(nResultStatus);
            
            respondToMessage(myAddr, primaryProviderAddr, buf2, nMessageID);
        }
        catch (Exception ex1)
        {
            gSysTrace.trace(16, gsClassName, "handleDeleteEntry", 
                new StringBuffer("Failed to respond to provider, error: ").append(ex1.toString()).toString());
        }
        
        gSysTrace.trace(8, gsClassName, "handleDeleteEntry");
        return;
    }
    
    void handleListEntries(NCRByteBuffer buffer, int[] nStartIndex, int nMessageID)
    {
        // This reply has no status: STRING_LIST_RESPONSE, then the registry size as an int, then
        // one logical name per entry in enumeration order. Example: entries A and B give 0x4481,
        // 2, "A", "B". If building or sending fails, the error is traced and the provider gets no
        // reply.
        gSysTrace.trace(7, gsClassName, "handleListEntries");
        
        try
        {
            NCRByteBuffer buf2 = sd.getMessageBuffer(256);
            
            buf2.addShortInteger(INCRJCLDSProtocol.MESSAGE_ID_STRING_LIST_RESPONSE);
            
            buf2.addInteger(jcl.getSize());
            
            int nCount = 0;
            Enumeration entries = jcl.getEntries();
            while (entries.hasMoreElements())
            {
                nCount++;
                JposEntry jposEnt = (JposEntry)entries.nextElement();
                buf2.addString(jposEnt.getLogicalName());
            }
                        
            respondToMessage(myAddr, primaryProviderAddr, buf2, nMessageID);
        }
        catch (Exception ex1)
        {
            gSysTrace.trace(16, gsClassName, "handleListEntries", 
                new StringBuffer("Failed to respond to provider, error: ").append(ex1.toString()).toString());
        }
        
        gSysTrace.trace(8, gsClassName, "handleListEntries");
        return;
    }
    
    void handleDeleteProperty(NCRByteBuffer buffer, int[] nStartIndex, int nMessageID)
    {
        // Reads two strings in order, the device name and then the property name.
        gSysTrace.trace(7, gsClassName, "handleDeleteProperty");
        
        int nResultStatus = 1;
        
        try
        {
            String uniqueDeviceName = buffer.getString(nStartIndex);
            String propertyName = buffer.getString(nStartIndex);
            
            JposEntry jposEntry = jcl.getJposEntry(uniqueDeviceName);
            
            if (jposEntry != null)
            {
                if (jposEntry.hasPropertyWithName(propertyName))
                {
                    Object prop = jposEntry.removeProperty(propertyName);
                    // Status 0 needs all three: the entry exists, it has the property, and the
                    // removed value is non-null. Any missing piece leaves status 1.
                    if (prop != null)
                    {
                        nResultStatus = 0;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            nResultStatus = 1;
        }
        
        try
        {
            NCRByteBuffer buf2 = sd.getMessageBuffer(6); // short + int
            
            // What are we?
            buf2.addShortInteger(INCRJCLDSProtocol.MESSAGE_ID_STATUS_RESPONSE);

            buf2.addInteger(nResultStatus);
            
            respondToMessage(myAddr, primaryProviderAddr, buf2, nMessageID);
        }
        catch (Exception ex1)
        {
            gSysTrace.trace(16, gsClassName, "handleDeleteProperty", 
                new StringBuffer("Failed to respond to provider, error: ").append(ex1.toString()).toString());
        }

        gSysTrace.trace(8, gsClassName, "handleDeleteProperty");
        return;
    }
    
    void handleDeletePropertiesPartial(NCRByteBuffer buffer, int[] nStartIndex, int nMessageID)
    {
        // Removes every property whose name starts with the given prefix. Status 0 means at least
        // one property matched; an unknown device or no match gives 1. Example: prefix "com."
        // removes "com.a" and "com.b" but not "x.com", and an empty prefix matches every name.
        gSysTrace.trace(7, gsClassName, "handleDeletePropertiesPartial");
        
        int nResultStatus = 1;
        
        try
        {
            String uniqueDeviceName = buffer.getString(nStartIndex);
            String partialName = buffer.getString(nStartIndex);
            
            JposEntry jposEntry = jcl.getJposEntry(uniqueDeviceName);
            
            if (jposEntry != null)
            {
                Enumeration propEnum = jposEntry.getPropertyNames();

                // A null enumeration counts as no properties, so status stays 1.
                if (propEnum != null)
                {
                    while (propEnum.hasMoreElements())
                    {
                        String propName = (String)propEnum.nextElement();
                    
                        // Check to see if this property name starts with the partial name...
                        if (propName.startsWith(partialName))
                        {
                            nResultStatus = 0;
                            jposEntry.removeProperty(propName);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            nResultStatus = 1;
        }
        
        try
        {
            NCRByteBuffer buf2 = sd.getMessageBuffer(6); // short + int
            
            // What are we?
            buf2.addShortInteger(INCRJCLDSProtocol.MESSAGE_ID_STATUS_RESPONSE);

            buf2.addInteger(nResultStatus);
            
            respondToMessage(myAddr, primaryProviderAddr, buf2, nMessageID);
        }
        catch (Exception ex1)
        {
            gSysTrace.trace(16, gsClassName, "handleDeletePropertiesPartial", 
                new StringBuffer("Failed to respond to provider, error: ").append(ex1.toString()).toString());
        }

        gSysTrace.trace(8, gsClassName, "handleDeletePropertiesPartial");
        return;
    }
    
    void handleSetProperty(NCRByteBuffer buffer, int[] nStartIndex, int nMessageID)
    {
        // Reads three strings in order: device name, property name and value.
        gSysTrace.trace(7, gsClassName, "handleSetProperty");
        
        int nResultStatus = 1;
        
        try
        {
            String uniqueDeviceName = buffer.getString(nStartIndex);
            String propertyName = buffer.getString(nStartIndex);
            String propertyValue = buffer.getString(nStartIndex);
            
            JposEntry jposEntry = jcl.getJposEntry(uniqueDeviceName);
            
            if (jposEntry != null)
            {
                // An existing property is modified, otherwise it is added; either way the value is
                // stored as a String. Status 0 whenever the entry exists and neither call throws.
                if (jposEntry.hasPropertyWithName(propertyName))
                {
                    jposEntry.modifyPropertyValue(propertyName, propertyValue);
                }
                else
                {
                    jposEntry.addProperty(propertyName, propertyValue);
                }
                
                nResultStatus = 0;
            }
        }
        catch (Exception ex)
        {
            nResultStatus = 1;
        }
        
        try
        {
            NCRByteBuffer buf2 = sd.getMessageBuffer(6); // short + int
            
            // What are we?
            buf2.addShortInteger(INCRJCLDSProtocol.MESSAGE_ID_STATUS_RESPONSE);

            buf2.addInteger(nResultStatus);
            
            respondToMessage(myAddr, primaryProviderAddr, buf2, nMessageID);
        }
        catch (Exception ex1)
        {
            gSysTrace.trace(16, gsClassName, "handleSetProperty", 
                new StringBuffer("Failed to respond to provider, error: ").append(ex1.toString()).toString());
        }

        gSysTrace.trace(8, gsClassName, "handleSetProperty");
        return;
    }
    
    void handleSaveJCL(NCRByteBuffer buffer, int[] nStartIndex, int nMessageID)
    {
        gSysTrace.trace(7, gsClassName, "handleSaveJCL");
        
        // Starts at 0, unlike the other handlers, because success here simply means no exception
        // came out of the save path.
        int nResultStatus = 0;
        
        try
        {
            // With a composite populator, each populator saves only the JCL entries it manages to its own file;
            // entries not managed by any other populator go to the default populator.
            
            if (jcl.getRegPopulator().isComposite())
            {
                // Snapshot of the registry. Only entries present here are written, so an entry
                // deleted from the registry drops out of any populator's file that still lists it.
                ArrayList jclList = new ArrayList();
                Enumeration entries = jcl.getEntries();
                while (entries.hasMoreElements())
                {
                    jclList.add((JposEntry)entries.nextElement());
                }
                
                CompositeRegPopulator crPop = (CompositeRegPopulator)jcl.getRegPopulator();
                
                JposRegPopulator defPop = crPop.getDefaultPopulator();
                
                // Get all the items in the default entry list
                Enumeration defEnum = defPop.getEntries();
                HashMap saveEntries = new HashMap(); // no sync needed, new every time through :)
                ArrayList defList = new ArrayList();
               
                // Collect the default populator's entries that are in the JCL
                while (defEnum.hasMoreElements())
                {
                    JposEntry jEnt = (JposEntry)defEnum.nextElement();
                    
                    if (jclList.contains(jEnt))
                    {
                        defList.add(jEnt);
                    }
                }
                
                // Now do every other populator, making a populator id -> entries map...
                Iterator pops = crPop.getPopulators();
                
                while (pops.hasNext())
                {
                    JposRegPopulator pop = (JposRegPopulator)pops.next();
                    
                    // Populators are matched by unique id, so the default one is skipped here and
                    // handled through defList.
                    if (pop.getUniqueId().equals(defPop.getUniqueId()))
                    {
                        // Same population group as default
                        continue;
                    }
                    
                    Enumeration myEnum = pop.getEntries();
                    
                    ArrayList jList = new ArrayList();
                    
                    while (myEnum.hasMoreElements())
                    {
                        JposEntry jEnt = (JposEntry)myEnum.nextElement();
                        
                        if (jclList.contains(jEnt))
                        {
                            jList.add(jEnt);
                        }
                    }
                    
                    // Keyed by populator unique id; each list keeps the order of that populator's
                    // enumeration.
                    saveEntries.put(pop.getUniqueId(), jList);
                }
                
                // Now do the real work...
                // default
                Enumeration jclEnum = jcl.getEntries();
                // Registry entries that no populator claims, such as ones added by
                // handleCreateEntry, are appended to defList. An entry listed by both the default
                // and another populator is written to both files. Example: registry {A, B, C},
                // default lists A, and p1 lists B and D: defList becomes [A, C] and p1 gets [B],
                // while D is dropped.
                while (jclEnum.hasMoreElements())
                {
                    JposEntry ent = (JposEntry)jclEnum.nextElement();
                    
                    // First check the default list...
                    if (defList.contains(ent))
                    {
                        continue;
                    }
                    else
                    {
                        // Now check every other list...
                        Iterator entIter = saveEntries.keySet().iterator();
                        boolean bFound = false;
                        
                        while (entIter.hasNext())
                        {
                            String key = (String)entIter.next();
                            
                            ArrayList myList = (ArrayList)saveEntries.get(key);
                            
                            if (myList.contains(ent))
                            {
                                bFound = true;
                                break;
                            }
                        }
                        
                        if (!bFound)
                        {
                            defList.add(ent);
                        }
                    }
                }
                
                Iterator pops2 = crPop.getPopulators();
                
                JposProperties uss = JposServiceLoader.getManager().getProperties();
                JposProperties.MultiProperty propsClass = uss.getMultiProperty("jpos.config.populator.class");
                JposProperties.MultiProperty propsFile = uss.getMultiProperty("jpos.config.populator.file");
 
                // The target file is the jpos.config.populator.file value whose number matches the
                // number propertyNumber returns for the populator's unique id in
                // jpos.config.populator.class.
                String fileParm = propsFile.getPropertyString(propsClass.propertyNumber(defPop.getUniqueId()));
                
                Vector defVector = new Vector(defList);
                
                // The default populator is written first, then each other populator. An exception
                // from any save stops the saves that remain and turns the reply into status 1.
                defPop.save(defVector.elements(), fileParm); 
                
                while (pops2.hasNext())
                {
                    JposRegPopulator pop = (JposRegPopulator)pops2.next();
                    
                    if (pop.getUniqueId().equals(defPop.getUniqueId()))
                    {
                        continue;
                    }
                    else
                    {
                        // Here is where we call save on all the rest of the populators
                        fileParm = propsFile.getPropertyString(propsClass.propertyNumber(pop.getUniqueId()));
                        
                        ArrayList myArray = (ArrayList)saveEntries.get(pop.getUniqueId());
                        Vector myVector = new Vector(myArray);
                        
                        pop.save(myVector.elements(), fileParm);
                    }
                }
            }
            else
            {
                // Call jcl.save();
                jcl.save();
            }
        }
        catch (Exception ex)
        {
            nResultStatus = 1;
        }
        
        try
        {
            NCRByteBuffer buf2 = sd.getMessageBuffer(6); // short + int
            
            // What are we?
            buf2.addShortInteger(INCRJCLDSProtocol.MESSAGE_ID_STATUS_RESPONSE);

            buf2.addInteger(nResultStatus);
            
            respondToMessage(myAddr, primaryProviderAddr, buf2, nMessageID);
        }
        catch (Exception ex1)
        {
            gSysTrace.trace(16, gsClassName, "handleSaveJCL", 
                new StringBuffer("Failed to respond to provider, error: ").append(ex1.toString()).toString());
        }

        gSysTrace.trace(8, gsClassName, "handleSaveJCL");
        return;
    }
    
    void handleReloadJCL(NCRByteBuffer buffer, int[] nStartIndex)
    {
        // Reloads the registry and sends no reply. There is no try block here, so an exception
        // from load propagates out through messageReceived.
        gSysTrace.trace(7, gsClassName, "handleReloadJCL");
        
        jcl.load();
        
        gSysTrace.trace(8, gsClassName, "handleReloadJCL");
        return;
    }
    
    /**
     *
     * Utility methods here
     * 
     */
    private NCRByteBuffer makeEntryResponse(JposEntry entry, int nMessageID, int nStatus)
    {
        // Reply layout: short ENTRY_RESPONSE and int status, then, only for status 0, an int
        // property count followed by a name and value string for each property, with the value
        // taken through toString. Example: status 0 and a single property port=COM1 give 0x4482,
        // 0, 1, "port", "COM1". A null entry with status 0 sends a count of 0.
        JposEntry.Prop property = null;
        NCRByteBuffer buf = null;
        
        try
        {
            buf = sd.getMessageBuffer(256);
        }
        catch (Exception ex)
        {
            // If the service directory cannot supply a buffer, a plain 256-byte NCRByteBuffer is
            // used so the reply can still be built.
            buf = new NCRByteBuffer(256);
        }
        
        buf.addShortInteger(INCRJCLDSProtocol.MESSAGE_ID_ENTRY_RESPONSE);
        
        buf.addInteger(nStatus);
        
        if (nStatus == 0)
        {
            if (entry != null)
            {
                buf.addInteger(entry.getPropertyCount());
                        
                Iterator props = entry.getProps();
        
                while (props.hasNext())
                {
                    property = (JposEntry.Prop)props.next();
            
                    buf.addString(property.getName());
                    buf.addString(property.getValue().toString());
                }
            }
            else
            {
                // send nothing
                buf.addInteger(0);
            }
        }
        return buf;
    }
}
