/*
 * Implements the shared part of a JavaPOS device service that hands work to a separate model layer
 * through the nested ModelLayerProxy, as binary messages led by a short message ID. A request with
 * a reply registers a tracker, transmits, then reads a status or value from that tracker;
 * asynchronous replies reach messageReceived, and handleResponse matches them to trackers by
 * request ID. open attaches and initializes the model layer before calling initializeService;
 * close disables, releases and detaches in that order. The lock field serializes model requests
 * and eventLock guards the event manager, while checkHealth, diagnostics and retrieveStatistics
 * reuse this request path.
 */
package com.norsarel.retail.jpos.services;

import com.norsarel.retail.config.INCRCDKey;
import com.norsarel.retail.config.INCRConfigData;
import com.norsarel.retail.config.NCRConfigDataProxy;
import com.norsarel.retail.diags.NCRLogEvent;
import com.norsarel.retail.jpos.jcl.JCLDataSourceProxy;
import com.norsarel.retail.service.ANCRBaseServiceProxy;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.NCRServiceCriteria;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDStatusIntegerRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDStatusStringRequestTracker;
import com.norsarel.retail.synch.NCRMutex;
import com.norsarel.retail.system.ANCRRetailException;
import com.norsarel.retail.util.NCRByteBuffer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeSet;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Subclasses supply the device category, the checkEntry state test, the enable check flags, the
 * protocol bytes, the model-layer interface name, claim and release; the other hooks here default
 * to doing nothing.
 */
abstract public class ANCRBaseService implements JposServiceInstance, BaseService, JavaPOSEventManagerUser, INCRInServiceDiagsHandler, INCRStateOfHealthHandler
{
    /**
     * Used by runTest: a timeout of 0 waits this long for the test result, and any other timeout
     * gets ADDITIONAL_RUNTEST_TIMEOUT added, so 1000 becomes 1500.
     */
    protected static final int DEFAULT_RUNTEST_TIMEOUT = 30000;
    protected static final int ADDITIONAL_RUNTEST_TIMEOUT = 500;
    /**
     * How long getDeviceInformation and getDeviceStatistics wait for the model layer's map reply
     * before removing the tracker and throwing JPOS_E_TIMEOUT.
     */
    protected static final int DEFAULT_DEVICE_STATISTICS_TIMEOUT = 30000;

    /**
     * Placeholder value: requested statistics hold it until updateMapValues copies a real value,
     * and it stays when the device reports no value for that name.
     */
    protected static final String BLANK_STAT_VALUE = "";

    /**
     * After a successful getDeviceInformation each of these names is present, filled with
     * BLANK_STAT_VALUE when the model left it out, so the Equipment section of the statistics XML
     * carries at least these eight elements.
     */
    protected static final String[] sDeviceInformationNames =
    {
        "ManufacturerName",
        "ModelName",
        "SerialNumber",
        "ManufactureDate",
        "MechanicalRevision",
        "FirmwareRevision",
        "Interface",
        "InstallationDate"
    };

    // Service Control Properties
    protected String sCheckHealthText = "";
    protected boolean bClaimed;
    protected boolean bDeviceEnabled;
    protected String sDeviceServiceDescription = "";
    /**
     * Encoded as major * 1000000 + minor * 1000 + build; open and getDeviceInformation split it
     * back with division and remainder.
     */
    protected int nDeviceServiceVersion = 1009000; //1.9.0
    /**
     * Set to JPOS_S_IDLE by open and back to JPOS_S_CLOSED by resetProperties(3); nothing in this
     * class sets any other state.
     */
    protected int nState = JposConst.JPOS_S_CLOSED;
    protected int nPowerNotify = JposConst.JPOS_PN_DISABLED;
    /**
     * Changed only by power messages from the model layer in messageReceived, and reset to unknown
     * on every disable through resetProperties(1).
     */
    protected int nPowerState = JposConst.JPOS_PS_UNKNOWN;
    /**
     * Only bCapStatisticsReporting is assigned here, from model property 2 during open; the other
     * three stay false in this class, in line with the methods below that always throw
     * JPOS_E_ILLEGAL.
     */
    protected boolean bCapStatisticsReporting;
    protected boolean bCapUpdateStatistics;
    protected boolean bCapCompareFirmwareVersion;
    protected boolean bCapUpdateFirmware;

    // Other Service State Fields
    protected EventCallbacks eventCallbacks;

    /**
     * Built with this instance as its user; close stops it under eventLock and then sets the field
     * to null.
     */
    protected JavaPOSEventManager eventManager = new JavaPOSEventManager(this);
    protected boolean bOpened;
    protected String sLogicalName;
    protected jpos.config.JposEntry jclEntry;
    protected String sModelClassName;
    protected int nDeviceNumber;
    /**
     * Profile path in the config data, built in open as "JavaPOSProfiles/" plus the logical name;
     * sent to the model layer and used to open the key that receives Description and Version.
     */
    protected String sCDName;
    /**
     * Set by ModelLayerProxy.connectionMade and cleared by connectionLost or detachModelLayer;
     * request methods such as getNumericProperty test it for null first and send nothing when it
     * is.
     */
    protected com.norsarel.retail.service.ANCRSDBaseConnectionHandler modelHandler;
    /**
     * Loaded for the default locale when the instance is built; ResourceBundle.getString throws
     * MissingResourceException for a key the bundle lacks.
     */
    protected ResourceBundle strResources = ResourceBundle.getBundle("com.norsarel.retail.jpos.res.ServiceResources", Locale.getDefault());
    /**
     * Holds DiagnosticTestInfo entries parsed from the test file; filled lazily by checkHealth and
     * read by doCheckHealth and the check-health dialogs.
     */
    protected ArrayList diagTestList = new ArrayList();
    /**
     * Record whether diagnostics, not the application, made the current claim and enable, so
     * releaseExclusiveAccess undoes only those.
     */
    protected boolean bClaimedByDiags;
    protected boolean bEnabledByDiags;
    /**
     * Held from getExclusiveAccess until releaseExclusiveAccess; close passes through it before
     * tearing anything down.
     */
    protected NCRMutex InSvcDiagLockout = new NCRMutex();
    /**
     * Both proxies are replaced with new instances when initializeService fails in open, and are
     * terminated and set to null by close.
     */
    protected NCRStateOfHealthProxy sohProxy = new NCRStateOfHealthProxy(this);
    protected NCRInServiceDiagsProxy diagsProxy = new NCRInServiceDiagsProxy(this);
    /**
     * Returned by getVersion; nothing in this class assigns it, so it stays 0 unless a subclass
     * sets it.
     */
    protected int nBuildVersion;

    // Guards requests to the model layer; eventLock guards the event manager
    protected Object lock = new Object();
    protected Object eventLock = new Object();
    /**
     * Read from the JCL entry in open; handleEncoding compares the scheme and byte size as text
     * such as "3" or "2", and setStringEncoding overwrites sEncoding.
     */
    protected String sEncoding;
    protected String sEncodingScheme;
    protected String sCharacterByteSize;
    /**
     * The model pair is overwritten when the model layer sends message 13; the first pair is not
     * read anywhere in this class.
     */
    protected byte nDeviceProtocolMajorVersion = 1;
    protected byte nDeviceProtocolMinorVersion = 0;
    protected byte nModelDeviceProtocolMajorVersion = 1;
    protected byte nModelDeviceProtocolMinorVersion = 0;
    /**
     * Replaced by abandonModelLayer on open's failure paths and set to null by a successful
     * detachModelLayer.
     */
    protected ModelLayerProxy modelProxy = new ModelLayerProxy(this);
    /**
     * Null whenever no log could be initialized; every log call in this class checks for null
     * first.
     */
    protected NCRLogEvent eventLog = null;
    /**
     * getDeviceCategory runs here during ANCRBaseService construction, before any subclass field
     * initializer, so a subclass must return its category without relying on its own instance
     * fields.
     */
    protected String sEventSource = new StringBuffer().append("NCRJavaPOS.").append(getDeviceCategory()).toString();
    protected boolean disableInProgress = false;
    /**
     * deviceInformationMap is cached across calls, while the two statistics maps are refilled on
     * each fetch; the fetch methods replace these references with the maps from the model reply.
     */
    protected HashMap deviceInformationMap = new HashMap();
    protected HashMap uposDeviceStatisticsMap = new HashMap();
    protected HashMap manufacturerDeviceStatisticsMap = new HashMap();
    /**
     * Null until retrieveStatistics first learns the manufacturer statistic names;
     * resetProperties(3) sets it back to null so the next open learns them again.
     */
    protected TreeSet supportedManufacturerDeviceStatisticsSet;

    /**
     * Constructs an instance of <code>ANCRBaseService</code>.
     */
    public ANCRBaseService()
    {
        // Started once per instance; the matching stopJCLProxy call ends close.
        JCLDataSourceProxy.startJCLProxy();
    }

    /**
     * Performs any necessary clean-up when this instance is released.
     *
     * @throws JposException if any unexpected behavior occurs.
     */
    public void deleteInstance() throws JposException
    {
    }

    /**
      * Reads the contents of the <b>CheckHealthText</b> property.
      *
      * @return The current contents of the <b>CheckHealthText</b> property.
      * @throws JposException if any unexpected behavior occurs.
      */
    public final String getCheckHealthText() throws JposException
    {
        return sCheckHealthText;
    }

    /**
      * Reads the contents of the <b>Claimed</b> property.
      *
      * @return The current contents of the <b>Claimed</b> property.
      * @throws JposException if any unexpected behavior occurs.
      **/
    public final boolean getClaimed() throws JposException
    {
        return bClaimed;
    }

    /**
     * Reads the contents of the <b>DeviceEnabled</b> property.
     *
     * @return The current contents of the <b>DeviceEnabled</b> property.
     * @throws JposException if any unexpected behavior occurs.
     **/
    public final boolean getDeviceEnabled() throws JposException
    {
        return bDeviceEnabled;
    }

    /**
      * Sets the <b>DeviceEnabled</b> property.
      *
      * @param bDeviceEnabled The new value for the <b>DeviceEnabled</b> property.
      * @throws JposException if any unexpected behavior occurs.
      **/
    public void setDeviceEnabled(boolean bDeviceEnabled) throws JposException
    {
        // The entry check runs with the subclass's flags before the lock is taken, so state errors
        // are thrown without anything being sent.
        checkEntry(getDeviceEnabledCheckEntryFlags());
        synchronized (lock)
        {
            // Asking for the current value is a no-op: no message goes out and nothing is logged.
            if (bDeviceEnabled != this.bDeviceEnabled)
            {
                if (modelHandler != null)
                {
                    // Set while a disable request is in flight so setDeviceDisabled, which tests
                    // it before taking the lock, does not send a second disable; each exit path
                    // below clears it again.
                    disableInProgress = !bDeviceEnabled;
                    int nMessageID;
                    // Message ID 8 requests enable and 9 requests disable; setDeviceDisabled sends
                    // the same 9.
                    if (bDeviceEnabled)
                    {
                        nMessageID = 8;
                    }
                    else
                    {
                        nMessageID = 9;
                    }

                    // Six bytes hold the two-byte message ID followed by the four-byte request ID.
                    NCRByteBuffer message = new NCRByteBuffer(6);
                    NCRSDIntegerRequestTracker requestTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                    message.addShortInteger((short)nMessageID);
                    message.addInteger(requestTracker.getRequestID());

                    int nStatus = 0;
                    try
                    {
                        modelProxy.transmitMessage(modelHandler, message, requestTracker, false);
                        // The tracker's response is the status the model layer returned for this
                        // request ID; bDeviceEnabled changes only when that status is
                        // JPOS_SUCCESS.
                        nStatus = requestTracker.getResponse();
                    }
                    catch (NCRSDException e)
                    {
                        // The two log calls use separate event codes for a failed enable and a
                        // failed disable; the same pair appears again below for a non-success
                        // status.
                        if (eventLog != null)
                        {
                            if( bDeviceEnabled )
                                eventLog.logEvent(-1073666278, new String[]{sEventSource, sLogicalName});
                            else
                                eventLog.logEvent(-1073666276, new String[]{sEventSource, sLogicalName});
                        }
                        disableInProgress = false;
                        throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), e);
                    }

                    if (nStatus == JposConst.JPOS_SUCCESS)
                    {
                        this.bDeviceEnabled = bDeviceEnabled;
                        if (!this.bDeviceEnabled)
                        {
                            // The level 1 reset also returns nPowerState to unknown, so a later
                            // enable starts with no remembered power state.
                            resetProperties(1);
                            if (eventLog != null)
                                eventLog.logEvent(1073817371, new String[]{sEventSource, sLogicalName});
                        }
                        else
                        {
                            if (eventLog != null)
                                eventLog.logEvent(1073817369, new String[]{sEventSource, sLogicalName});
                        }
                    }
                    else
                    {
                        if (eventLog != null)
                        {
                            if( bDeviceEnabled )
                                eventLog.logEvent(-1073666278, new String[]{sEventSource, sLogicalName});
                            else
                                eventLog.logEvent(-1073666276, new String[]{sEventSource, sLogicalName});
                        }
                        disableInProgress = false;
                        // Always throws here because nStatus is not JPOS_SUCCESS; for example
                        // JPOS_E_OFFLINE stays JPOS_E_OFFLINE, and an unlisted status becomes
                        // JPOS_E_FAILURE.
                        translateStatusAndThowException(nStatus);
                    }
                }
                // Reached with modelHandler null too: then nothing is sent and bDeviceEnabled
                // keeps its old value without any error.
                disableInProgress = false;
            }
        }
    }

    /**
     * Sets the <b>DeviceEnabled</b> property to false.
     **/
    final public void setDeviceDisabled()
    {
        // Unlike setDeviceEnabled this runs no entry check and throws nothing; the flags are read
        // before the lock is taken, and it does nothing while setDeviceEnabled(false) is under
        // way.
        if (bDeviceEnabled && !disableInProgress)
        {
            synchronized (lock)
            {
                if (modelHandler != null)
                {
                    int nMessageID = 9;
                    NCRByteBuffer message = new NCRByteBuffer(6);
                    NCRSDIntegerRequestTracker requestTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                    message.addShortInteger((short)nMessageID);
                    message.addInteger(requestTracker.getRequestID());

                    try
                    {
                        // No tracker is passed, so no status is read back: the flag is cleared as
                        // soon as transmitMessage returns, and a transmit error leaves
                        // bDeviceEnabled true.
                        modelProxy.transmitMessage(modelHandler, message, null, false);
                        bDeviceEnabled = false;
                        if (!bDeviceEnabled)
                        {
                            resetProperties(1);
                        }
                    }
                    catch(NCRSDException e)
                    {
                        // Ignore any exceptions while in setDeviceDisabled
                    }
                }
            }
        }
    }

    /**
     * Reads the contents of the <b>DeviceServiceDescription</b> property.
     *
     * @return The current contents of the <b>DeviceServiceDescription</b> property.
     * @throws JposException if any unexpected behavior occurs.
     **/
    final public String getDeviceServiceDescription() throws JposException
    {
        return sDeviceServiceDescription;
    }

    /**
     * Reads the contents of the <b>DeviceServiceVersion</b> property.
     *
     * @return The current contents of the <b>DeviceServiceVersion</b> property.
     * @throws JposException if any unexpected behavior occurs.
     **/
    final public int getDeviceServiceVersion() throws JposException
    {
        return nDeviceServiceVersion;
    }

    /**
     * Reads the contents of the <b>FreezeEvents</b> property.
     *
     * @return The current contents of the <b>FreezeEvents</b> property.
     * @throws JposException if any unexpected behavior occurs.
     **/
    final public boolean getFreezeEvents() throws JposException
    {
        checkEntry(1);

        return eventManager.areEventsFrozen();
    }

    /**
     * Sets the <b>FreezeEvents</b> property to the specified value.
     *
     * @param frozen The new value for the <b>FreezeEvents</b> property.
     * @throws JposException if any unexpected behavior occurs.
     **/
    public void setFreezeEvents(boolean frozen) throws JposException
    {
        checkEntry(1);

        eventManager.setEventsFrozen(frozen);
    }

    /**
     * Reads the contents of the <b>PhysicalDeviceDescription</b> property.
     *
     * @return The current contents of the <b>PhysicalDeviceDescription</b> property.
     * @throws JposException if any unexpected behavior occurs.
     **/
    final public String getPhysicalDeviceDescription() throws JposException
    {
        checkEntry(1);

        // String property IDs used in this class are 0 for the description, 1 for the name and 2
        // for the diagnostic test file; with no model connection getStringProperty sends nothing
        // and null is returned.
        return getStringProperty((short)0);
    }

    /**
     * Reads the contents of the <b>PhysicalDeviceName</b> property.
     *
     * @return The current contents of the <b>PhysicalDeviceName</b> property.
     * @throws JposException if any unexpected behavior occurs.
     **/
    final public String getPhysicalDeviceName() throws JposException
    {
        checkEntry(1);

        return getStringProperty((short)1);
    }

    /**
     * Reads the contents of the <b>State</b> property.
     *
     * @return The current contents of the <b>State</b> property.
     * @throws JposException if any unexpected behavior occurs.
     **/
    public int getState() throws JposException
    {
        return nState;
    }

    public boolean getCapStatisticsReporting() throws JposException
    {
        return bCapStatisticsReporting;
    }

    public boolean getCapUpdateStatistics() throws JposException
    {
        return bCapUpdateStatistics;
    }

    public boolean getCapCompareFirmwareVersion() throws JposException
    {
        return bCapCompareFirmwareVersion;
    }

    public boolean getCapUpdateFirmware() throws JposException
    {
        return bCapUpdateFirmware;
    }

    /**
     * Requests the Service Instance perform health check on the device, using hardware and/or software
     * tests. The level of the tests to be performed is specified by the level argument.
     *
     * @param level Level of the diagnostics tests to be performed.
     * @throws JposException JPOS_E_ILLEGAL if the level is not supported; JPOS_E_FAILURE if the
     * diagnostic test description file cannot be parsed or the selected test failed.
     **/
    public void checkHealth(int level) throws JposException
    {
        checkEntry(7);

        // Any level other than the three JavaPOS check-health levels is rejected before the test
        // file is touched.
        if (level != JposConst.JPOS_CH_INTERNAL && level != JposConst.JPOS_CH_EXTERNAL && level != JposConst.JPOS_CH_INTERACTIVE)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, strResources.getString("InvalidCheckHealthLevel"));

        // The test file is parsed once and kept in diagTestList for later calls; an empty list,
        // including one cleared after a parse failure, makes the next call read the file again.
        if(diagTestList.isEmpty())
        {
        	// Model string property 2 gives the bare file name, which is then resolved against the
        	// MasterTestDir value of the Diagnostics config key.
        	String strFileName = getStringProperty((short)2);
        	DiagnosticTestFileParser parsedTestFile = new DiagnosticTestFileParser();
        	INCRConfigData ncrConfigDataInstance = null;
        	INCRCDKey diagsKey = null;

        	try
        	{
                ncrConfigDataInstance = NCRConfigDataProxy.getInstance();
                diagsKey = ncrConfigDataInstance.openKey("Diagnostics");
                String diagsParentKeyName = diagsKey.getStringValue("MasterTestDir");
                // A separator is added only when missing, so directory "diags" and file
                // "tests.xml" join to "diags/tests.xml" where the separator is "/", while "diags/"
                // does not become "diags//".
                if( !diagsParentKeyName.endsWith(File.separator) )
                {
                	diagsParentKeyName = diagsParentKeyName.concat(File.separator);
                }
                strFileName = diagsParentKeyName.concat(strFileName);
        	}
        	catch(ANCRRetailException ex)
        	{
        		// Config errors surface as the parsing error, and no parse is attempted.
        		throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("DiagTestFileParsingError"));
        	}
        	finally
	        {
        		// The key is closed and the config reference released on success and failure
        		// alike; an error from closing the key is ignored.
        		if(diagsKey != null)
        		{
        			try
					{
        		    	diagsKey.closeKey();
					}
					catch(Exception ex)
					{
						// Ignore this exception
					}
        		}
        		if(ncrConfigDataInstance != null)
        		{
        			ncrConfigDataInstance.releaseRef();
        		}
	        }



        	// parseFile fills diagTestList directly; on failure any partial entries are cleared so
        	// the next checkHealth starts again from an empty list.
        	if (!parsedTestFile.parseFile(strFileName, diagTestList))
            {
            	diagTestList.clear();
            	throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("DiagTestFileParsingError"));
            }
        }
        // Internal and external run through doCheckHealth with non-destructive and destructive
        // tests respectively; interactive opens a dialog over the whole list instead.
        switch (level) {
            case JposConst.JPOS_CH_INTERNAL:
            	doCheckHealth(true);
            	break;
            case JposConst.JPOS_CH_EXTERNAL:
            	doCheckHealth(false);
            	break;
            case JposConst.JPOS_CH_INTERACTIVE:
            	// At most the first three characters of java.version are parsed. For example,
            	// "1.5.0_22" gives 1.5, which selects CheckHealthDialog14.
            	String sJavaVersion = System.getProperties().getProperty("java.version");
            	float javaVersion = Float.valueOf(sJavaVersion.substring(0, Math.min(3, sJavaVersion.length()))).floatValue();
            	// More cuts: "1.8.0_202" gives 1.8 and "17.0.1" gives "17.", which parses as 17.0,
            	// both choosing CheckHealthDialog16; "1.3.1" gives 1.3 and CheckHealthDialog13.
            	if(javaVersion < (float)1.4 )
            	{
            		new CheckHealthDialog13(this,diagTestList).show();
            	}
            	else if(javaVersion < (float)1.6 )
            	{
            		new CheckHealthDialog14(this,diagTestList).show();
            	}
            	else
            	{
            		new CheckHealthDialog16(this,diagTestList).show();
            	}
            	// The interactive path records only that it completed; no test result from the
            	// dialog reaches sCheckHealthText here.
            	sCheckHealthText = strResources.getString("InteractiveCheckHealthComplete");
            	break;
            default:
        }
    }

    /**
     * Obtains exclusive access to the device.  If the device is already in the claimed state,
     * then a JposException is thrown.
     *
     * @param timeout milli-second timeout to attempt to acquire control of the Device Service.
     * @throws JposException if any unexpected behavior occurs.
     */
    abstract public void claim(int timeout) throws JposException;

    /**
     * Releases all resources to this instance and releases system specific resources.
     *
     * @throws JposException if any unexpected behavior occurs.
     * @see #claim(int)
     **/
    public void close() throws JposException
    {
        // Claiming and at once releasing the lockout orders close after any diagnostics session
        // that getExclusiveAccess started and releaseExclusiveAccess has not yet ended.
        InSvcDiagLockout.claim(-1L);
        InSvcDiagLockout.release();
        checkEntry(1);

        // Disable the device if it is still enabled
        if (bDeviceEnabled)
        {
            // Disable comes before release, and both come before terminateService and the model
            // detach, because setDeviceEnabled still needs the model connection.
            setDeviceEnabled(false);
        }

        if (bClaimed)
        {
            release();
        }

        terminateService();
        // Events are stopped, dropped and the manager ended under eventLock, the same lock
        // messageReceived takes before queueing a power event.
        synchronized (eventLock)
        {
	        eventManager.setEventsEnabled(false);
	        eventManager.removeAllEvents();
	        eventManager.terminate();
	        eventManager = null;
        }
        // detachModelLayer can throw; if it does, the proxy, property and log clean-up after it
        // does not run and the exception reaches the caller.
        detachModelLayer();
        diagsProxy.terminate();
        diagsProxy = null;
        sohProxy.terminate();
        // After close, eventManager, diagsProxy and sohProxy are null and nothing in this class
        // builds new ones, so open, which calls eventManager.setName first, needs a fresh
        // instance.
        sohProxy = null;

        // Reset all properties.
        resetProperties(3);
        terminateEventLog();
        JCLDataSourceProxy.stopJCLProxy();
    }

    public void directIO(int command, int[] pData, Object pString) throws JposException
    {
        checkEntry(1);
        // After the entry check, every command is refused with JPOS_E_ILLEGAL unless a subclass
        // overrides this method.
        throw new JposException(JposConst.JPOS_E_ILLEGAL, strResources.getString("NoDirectIOs"));
    }

    /**
     * Sets up the JavaPOS Service Instance so that it is ready to be claimed.
     *
     * @param logicalName        the JCL name obtained from the Factory to be used when constructing the Service Instance
      * @param eventCallbacks   the EventCallbacks interface to the JCL
     * @throws JposException if any unexpected behavior occurs.
     **/
    public void open(String logicalName, EventCallbacks eventCallbacks) throws JposException
    {
        // Any log left from an earlier open is ended first; if the new log fails to initialize,
        // eventLog stays null and the log calls below are skipped by their null checks.
        terminateEventLog();
        eventLog = new NCRLogEvent(sEventSource, logicalName);
        try
        {
            eventLog.initialize();
        }
        catch( Exception e )
        {
            eventLog = null;
        }
        try
        {
        // The manager's name includes the logical name, e.g. "JavaPOSEventManager-Scanner1".
        eventManager.setName(new StringBuffer().append("JavaPOSEventManager-").append(logicalName).toString());
        // The checks run in order: already open, null callbacks, control version, then the JCL
        // entry; each failure logs when it can and throws JPOS_E_NOSERVICE.
        if (bOpened)
        {
            if (eventLog != null)
            {
                eventLog.logEvent( -1073273071, new String[] { sEventSource, logicalName, getDeviceCategory() });
            }
            throw new JposException(JposConst.JPOS_E_NOSERVICE, strResources.getString("DSAlreadyOpen"));
        }

        if (eventCallbacks == null)
        {
            if (eventLog != null)
            {
                eventLog.logEvent( -1073273069, new String[] { sEventSource, logicalName, getDeviceCategory() });
            }
            throw new JposException(JposConst.JPOS_E_NOSERVICE, strResources.getString("NullEventCallbacks"));
        }
        // Versions use the same encoding as nDeviceServiceVersion, so 1002000 is 1.2.0 and a
        // control reporting 1001000, that is 1.1.0, is refused.
        if (eventCallbacks.getEventSource().getDeviceControlVersion() < 1002000)
        {
            if (eventLog != null)
            {
                eventLog.logEvent( -1073273069, new String[] { sEventSource, logicalName, getDeviceCategory() });
            }
            throw new JposException(JposConst.JPOS_E_NOSERVICE, strResources.getString("BadDCVersion"));
        }

        // Save the event callbacks instance
        this.eventCallbacks = eventCallbacks;
        this.sLogicalName = logicalName;
        // The JCL entry for this logical name supplies every setting read below.
        jclEntry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName);
        if (jclEntry == null)
        {
            if (eventLog != null)
            {
                eventLog.logEvent(-1073666283, new String[]{sEventSource, logicalName, getDeviceCategory()});
            }
        	throw new JposException(JposConst.JPOS_E_NOSERVICE, strResources.getString("NoJCLEntry"));
        }

        Object entry = jclEntry.getPropertyValue("deviceCategory");
        // The entry's deviceCategory must equal this service's category exactly, case included;
        // otherwise control skips to the BadJCLEntry failure at the end.
        if (entry != null && entry instanceof String && getDeviceCategory().equals((String)entry))
        {
            entry = jclEntry.getPropertyValue("sModelClassName");
            if (entry != null && entry instanceof String)
                sModelClassName = (String)entry;

            // On a first open, a missing or non-string sModelClassName property fails the open
            // here.
            if (sModelClassName == null)
            {
                if (eventLog != null)
                    eventLog.logEvent(-1073666283, new String[]{sEventSource, logicalName, getDeviceCategory()});
                throw new JposException(JposConst.JPOS_E_NOSERVICE, strResources.getString("NoModelName"));
            }

            // The device number defaults to 0, and a value that does not parse as an int, such as
            // "two", also leaves 0.
            nDeviceNumber = 0;
            entry = jclEntry.getPropertyValue("nDeviceNumber");
            if (entry != null && entry instanceof String)
            {
                try
                {
                    nDeviceNumber = Integer.parseInt((String)entry);
                }
                catch (NumberFormatException e)
                {
                    // Default value will be used
                }
            }

            // The three encoding settings are taken only when present as strings; absent ones keep
            // their current field values.
            if (jclEntry.hasPropertyWithName("sEncoding"))
            {
                entry = jclEntry.getPropertyValue("sEncoding");
                if (entry != null && entry instanceof String)
                {
                    sEncoding = (String)entry;
                }
            }
            if (jclEntry.hasPropertyWithName("CharacterByteSize"))
            {
                entry = jclEntry.getPropertyValue("CharacterByteSize");
                if (entry != null && entry instanceof String)
                {
                    sCharacterByteSize = (String)entry;
                }
            }
            if (jclEntry.hasPropertyWithName("sEncodingScheme"))
            {
                entry = jclEntry.getPropertyValue("sEncodingScheme");
                if (entry != null && entry instanceof String)
                {
                    sEncodingScheme = (String)entry;
                }
            }

            // Only "T" or "True" in any case turn the option on; "F", "False", other text or no
            // property at all leave it off.
            boolean bDisableDataEvents = false;
            entry = jclEntry.getPropertyValue("DisableDataEventsAfterError");
            if (entry != null && entry instanceof String)
            {
                String strDataEventDisabled = (String)entry;
                if (strDataEventDisabled.compareToIgnoreCase("T") == 0 || strDataEventDisabled.compareToIgnoreCase("True") == 0)
                {
                    bDisableDataEvents = true;
                }
                else if (strDataEventDisabled.compareToIgnoreCase("F") == 0 || strDataEventDisabled.compareToIgnoreCase("False") == 0)
                {
                    bDisableDataEvents = false;
                }
            }
            eventManager.setDisableDataEventsAfterError(bDisableDataEvents);

            // Model.Uses, when a non-empty string, replaces the logical name as the model alias,
            // which attachModelLayer uses as both factory ID and service group.
            String sModelLogicalName = logicalName;
            entry = jclEntry.getPropertyValue("Model.Uses");
            if (entry != null && entry instanceof String && ((String)entry).length() > 0)
            {
                sModelLogicalName = (String)entry;
            }

            // The attach, initialize and profile messages run under lock, so no other request that
            // takes lock is sent to the model layer in between.
            synchronized(lock)
            {
                try
                {
                    modelProxy.attachModelLayer(getModelLayerInterface(), sModelLogicalName, sModelClassName, nDeviceNumber);
                }
                catch (NCRSDException e)
                {
                    if (eventLog != null)
                        eventLog.logEvent(-1073666283, new String[]{sEventSource, logicalName, getDeviceCategory()});
                    throw new JposException(JposConst.JPOS_E_NOSERVICE, strResources.getString("ModelAttachFailed"));
                }

                // Initialize is sent without a request ID or tracker, so no status is awaited; an
                // incoming message with the same ID 13 is handled in messageReceived, which stores
                // the model's protocol major and minor bytes.
                NCRByteBuffer message = new NCRByteBuffer(128);
                message.addShortInteger((short)13); // Initialize
                message.addByte((byte)1);  // Base GID
                byte PID = 0;
                message.addByte(PID);  //  PID
                message.addByte(getDeviceSpecificProtocolMajorVersion());  // Device specific data
                message.addByte(getDeviceSpecificProtocolMinorVersion());  // Device specific data
                try
                {
                    modelProxy.transmitMessage(modelHandler, message, null, false);
                }
                catch( NCRSDException e)
                {
                    if (eventLog != null)
                        eventLog.logEvent(-1073666283, new String[]{sEventSource, logicalName, getDeviceCategory()});
                    // abandonModelLayer detaches what was attached and leaves a fresh proxy
                    // behind, so a later open can attach again.
                    abandonModelLayer();
                    throw new JposException(JposConst.JPOS_E_NOSERVICE, strResources.getString("ModelInitializeFailed"), e);
                }
                // For logical name "Scanner1" the profile path is "JavaPOSProfiles/Scanner1"; it
                // is sent below and later used to write Description and Version.
                sCDName = new StringBuffer().append("JavaPOSProfiles/").append(logicalName).toString();

                // The buffer is emptied and reused for the next message.
                message.purge();

                NCRSDIntegerRequestTracker requestTracker
                        = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                // Message 4 carries the request ID, profile path, event source and logical name;
                // only a JPOS_SUCCESS reply lets open go on.
                message.addShortInteger((short)4);
                message.addInteger(requestTracker.getRequestID());
                message.addString(sCDName);
                message.addString(sEventSource);
                message.addString(logicalName);
                try
                {
                    modelProxy.transmitMessage(modelHandler, message, requestTracker, false);
                    int nStatus = requestTracker.getResponse();
                    if (nStatus != JposConst.JPOS_SUCCESS)
                    {
                        if (eventLog != null)
                            eventLog.logEvent(-1073666283, new String[]{sEventSource, logicalName, getDeviceCategory()});
                        abandonModelLayer();
                        throw new JposException(JposConst.JPOS_E_NOSERVICE, strResources.getString("ModelInitializeFailed"));
                    }
                }
                catch(NCRSDException e)
                {
                    abandonModelLayer();
                    throw new JposException(JposConst.JPOS_E_NOSERVICE, strResources.getString("ModelInitializeFailed"), e);
                }
            }

            // Diagnostics and state-of-health are optional: their initialization failures are
            // swallowed and open continues.
            try
            {
                diagsProxy.initialize();
            }
            catch( ANCRRetailException e )
            {
                // ignore exception, diags are not available
            }
            try
            {
                // State of health is optional as well.
                sohProxy.initialize();
            }
            catch( ANCRRetailException e )
            {
                // ignore exception, state of health is not available
            }
            // Marked open and idle before the capability read and initializeService; if
            // initializeService fails, both are put back below.
            bOpened = true;
            nState = JposConst.JPOS_S_IDLE;
            try
            {
                // Numeric property 2 being non-zero means statistics reporting is supported; a
                // read failure, or a missing connection, which yields 0, gives false.
                bCapStatisticsReporting = getNumericProperty((short)2) != 0;
            }
            catch (JposException e)
            {
                bCapStatisticsReporting = false;
            }

            try
            {
                initializeService();
            }
            catch(JposException e)
            {
                // Rollback: the model layer is abandoned, both proxies are replaced with fresh
                // instances and the open-state fields are cleared before the failure is wrapped in
                // JPOS_E_NOSERVICE.
                abandonModelLayer();
                diagsProxy.terminate();
                diagsProxy = new NCRInServiceDiagsProxy(this);
                sohProxy.terminate();
                sohProxy = new NCRStateOfHealthProxy(this);
                bOpened = false;
                nState = JposConst.JPOS_S_CLOSED;
                this.eventCallbacks = null;
                this.sLogicalName = null;
                if (eventLog != null)
                    eventLog.logEvent( -1073666283, new String[] { sEventSource, logicalName, getDeviceCategory() });
                throw new JposException(JposConst.JPOS_E_NOSERVICE, strResources.getString("InitializeFailed"), e);
            }
            // Events are enabled here for any service that is not an ANCRExclusiveService; for
            // those, open leaves them disabled.
            if (!(this instanceof ANCRExclusiveService))
            {
                synchronized (eventLock)
                {
                    eventManager.setEventsEnabled(true);
                }
            }
            // Writing Description and Version into the profile is best effort: a missing config, a
            // missing key or a config error still leaves open successful.
            INCRCDKey profileKey = null;
            INCRConfigData config = NCRConfigDataProxy.getInstance();
            try
            {
                if (config != null)
                {
                    profileKey = config.openKey(sCDName);
                }
                if (profileKey != null)
                {
                    profileKey.setStringValue("Description", sDeviceServiceDescription);
                    StringBuffer version = new StringBuffer();
                    // Splits 1009000 into 1009000 / 1000000 = 1, 1009000 / 1000 % 1000 = 9 and
                    // 1009000 % 1000 = 0, giving "1.9.0".
                    version.append(nDeviceServiceVersion / 1000000);
                    version.append(".");
                    version.append(nDeviceServiceVersion / 1000 % 1000);
                    version.append(".");
                    version.append(nDeviceServiceVersion % 1000);
                    profileKey.setStringValue("Version",version.toString());
                    profileKey.flushModifications();
                }
            }
            catch (ANCRRetailException e)
            {
                // Ignore exception
            }
            finally
            {
                if (profileKey != null)
                {
                    try
                    {
                        profileKey.closeKey();
                    }
                    catch (Exception e)
                    {
                        // Ignore exception
                    }
                }
                if (config != null)
                {
                	config.releaseRef();
                }
                
            }
            if (eventLog != null)
                eventLog.logEvent( 1073817364, new String[] { sEventSource, logicalName, getDeviceCategory() });
            return;

        }
        // Reached when deviceCategory is missing, not a string, or another category's name.
        if (eventLog != null)
            eventLog.logEvent( -1073273070, new String[] { sEventSource, logicalName, getDeviceCategory() });
        throw new JposException(JposConst.JPOS_E_NOSERVICE, strResources.getString("BadJCLEntry"));
        }
        catch (JposException e)
        {
            // A log created by an open that did not succeed is not kept
            if (!bOpened)
                terminateEventLog();
            throw e;
        }
    }

    /**
     * Releases exclusive access to the device. This enables other processes or instances to
     * gain control of the device.
     *
     * @throws JposException if any unexpected behavior occurs.
     **/
    abstract public void release() throws JposException;

    /**
     * Hook run near the end of open, before events are enabled; a JposException thrown here undoes
     * the open and is wrapped in JPOS_E_NOSERVICE.
     */
    protected void initializeService() throws JposException
    {
    }

    /**
     * Hook run by close after disable and release, before the event manager and model layer are
     * shut down.
     */
    protected void terminateService()
    {
    }
    
    /**
     * Called by ModelLayerProxy.connectionMade when a handler first becomes modelHandler.
     */
    void modelLayerConnectionMade()
    {
    }
    
    /**
     * Called by ModelLayerProxy.connectionLost after modelHandler has been cleared, with the level
     * the superclass reported.
     */
    void modelLayerConnectionLost(int reason)
    {
    }

    abstract public String getDeviceCategory();

    /**
     * Begins a diagnostics session: the lockout taken here stays held until
     * releaseExclusiveAccess, which must follow every call, whether this one returns true or
     * false.
     */
    public boolean getExclusiveAccess()
    {
        InSvcDiagLockout.claim(-1L);
        boolean retval = false;
        synchronized (lock)
        {
            // On a service that is not open nothing is claimed or enabled, yet the lockout is
            // still held.
            if( bOpened )
            {
                if (!bClaimed)
                {
                    try
                    {
                        // The claim is tried with a timeout of 0; the result is true only when
                        // this call made the claim, and false when the application already held
                        // it.
                        claim(0);
                        retval = true;
                        bClaimedByDiags = true;
                    }
                    catch (JposException e)
                    {
                        bClaimedByDiags = false;
                    }
                }
                try
                {
                    // An enable the application already made is left to the application too.
                    bEnabledByDiags = !bDeviceEnabled;
                    // Enable is tried whether or not the claim succeeded; setDeviceEnabled takes
                    // lock again, which works because Java monitors are reentrant.
                    setDeviceEnabled(true);
                }
                catch( JposException e )
                {
                    bEnabledByDiags = false;
                }
            }
        }
        return retval;
    }

    public String getName()
    {
        return sDeviceServiceDescription;
    }

    public String getProfileName()
    {
        return sLogicalName;
    }

    public int getVersion()
    {
        return nBuildVersion;
    }

    /**
     * Returns "" when the property read throws, and null when there is no model connection.
     */
    public String getXMLTestDescriptionFileName()
    {
        try
        {
            return getStringProperty((short)2);
        }
        catch( JposException e )
        {
            return "";
        }
    }

    /**
     * Undoes only what getExclusiveAccess did for diagnostics, disabling before releasing;
     * failures are ignored and both flags are cleared regardless.
     */
    public void releaseExclusiveAccess()
    {
        boolean repaintList = false;
        synchronized (lock)
        {
            if( bEnabledByDiags )
            {
                try
                {
                    setDeviceEnabled(false);
                }
                catch( JposException e2 )
                {
                }
                bEnabledByDiags = false;
                repaintList = true;
            }
            if( bClaimedByDiags )
            {
                try
                {
                    release();
                }
                catch (JposException e1)
                {
                }
                bClaimedByDiags = false;
                repaintList = true;
            }
        }
        // The lockout is released on every call, outside lock, so a waiting close or another
        // session can proceed.
        InSvcDiagLockout.release();
    }

    /**
     * Returns the test's result string, or "" when there is no model connection, the request fails
     * or the result does not arrive in time.
     */
    public String runTest(int testNumber, String stringParam, int timeout)
    {
        String testResult = "";
        int nJavaVMTimeout = timeout;
        // Timeout 0 means DEFAULT_RUNTEST_TIMEOUT, 30000; any other value gets 500 added, so 2000
        // waits 2500.
        if( nJavaVMTimeout == 0 )
        {
            nJavaVMTimeout = DEFAULT_RUNTEST_TIMEOUT;
        }
        else
        {
            nJavaVMTimeout += ADDITIONAL_RUNTEST_TIMEOUT;
        }
        synchronized( lock )
        {
            if (modelHandler != null)
            {
                NCRByteBuffer message = new NCRByteBuffer(13 + 2*stringParam.length());
                // Two request IDs: requestTracker receives the immediate accept status and
                // diagsStringRequestTracker the test result later; taken one after another they
                // are consecutive, e.g. 41 and 42.
                NCRSDIntegerRequestTracker requestTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                NCRSDStatusStringRequestTracker diagsStringRequestTracker = new NCRSDStatusStringRequestTracker(modelProxy.getNextRequestID());
                message.addShortInteger((short)12);
                message.addInteger(requestTracker.getRequestID());
                message.addInteger(diagsStringRequestTracker.getRequestID());
                message.addInteger(testNumber);
                message.addString(stringParam);
                // The result tracker is registered before sending so a reply that comes back
                // quickly already finds it in handleResponse.
                modelProxy.trackRequest(diagsStringRequestTracker);
                try
                {
                    modelProxy.transmitMessage(modelHandler, message, requestTracker, false);
                    int nStatus = requestTracker.getResponse();
                    if (nStatus == JposConst.JPOS_SUCCESS)
                    {
                        // lock stays held for the whole wait, so other requests that take lock
                        // wait as long as this test does.
                        if (diagsStringRequestTracker.getResponseReceivedEvent().waitEvent(nJavaVMTimeout))
                        {
                            if (diagsStringRequestTracker.getStatus() == JposConst.JPOS_SUCCESS)
                            {
                                testResult = diagsStringRequestTracker.getResponse();
                            }
                        }
                        else
                        {
                            // On timeout or a rejected request the pending tracker is removed, so
                            // a late reply finds no tracker in handleResponse and is dropped.
                            modelProxy.removeTracker(diagsStringRequestTracker.getRequestID());
                        }
                    }
                    else
                    {
                        modelProxy.removeTracker(diagsStringRequestTracker.getRequestID());
                    }
                }
                catch (NCRSDException e)
                {
                    modelProxy.removeTracker(diagsStringRequestTracker.getRequestID());
                }
            }
        }
        return testResult;
    }

    /**
     * Reads the contents of the <b>CapPowerReporting</b> property.
     *
     * @return The current contents of the <b>CapPowerReporting</b> property.
     * @throws JposException if any unexpected behavior occurs.
     **/
    final public int getCapPowerReporting() throws JposException
    {
        checkEntry(1);

        // Bit 1 must be set; with bits 2 and 4 also set the result is advanced, otherwise bit 8
        // gives standard. For example 7 gives JPOS_PR_ADVANCED, 9 gives JPOS_PR_STANDARD, and 3, 6
        // or a missing connection's 0 give JPOS_PR_NONE.
        int nCapabilities = getNumericProperty((short)0);
        int nPowerCapabilities = JposConst.JPOS_PR_NONE;

        if( (nCapabilities & 1) != 0 )
        {
            if( (nCapabilities & 2 ) != 0 && (nCapabilities & 4) != 0)
            {
                nPowerCapabilities = JposConst.JPOS_PR_ADVANCED;
            }
            else if( (nCapabilities & 8 ) != 0 )
            {
                nPowerCapabilities = JposConst.JPOS_PR_STANDARD;
            }
        }
        return nPowerCapabilities;
    }

    /**
     * Reads the contents of the <b>PowerNotify</b> property.
     *
     * @return The current contents of the <b>PowerNotify</b> property.
     * @throws JposException if any unexpected behavior occurs.
     **/
    final public int getPowerNotify() throws JposException
    {
        checkEntry(1);

        return nPowerNotify;
    }

    /**
     * Sets the <b>PowerNotify</b> property.
     *
     * @param nPowerNotify the new value for the <b>PowerNotify</b> property.
     * @throws JposException if any unexpected behavior occurs.
     **/
    final public void setPowerNotify(int nPowerNotify) throws JposException
    {
        checkEntry(9);

        // Only enabling is checked against the capability; any other value is stored as given.
        if (nPowerNotify == JposConst.JPOS_PN_ENABLED && getCapPowerReporting() == JposConst.JPOS_PR_NONE)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, strResources.getString("NoPowerNotification"));

        this.nPowerNotify = nPowerNotify;
    }

    /**
     * Reads the contents of the <b>PowerState</b> property.
     *
     * @return The current contents of the <b>PowerState</b> property.
     * @throws JposException if any unexpected behavior occurs.
     **/
    final public int getPowerState() throws JposException
    {
        checkEntry(1);

        return nPowerState;
    }

    abstract protected void checkEntry(int nState) throws JposException;
    protected String[] getDeviceClassStatistics()
    {
        // None by default: retrieveStatistics reads the array's length
        return new String[0];
    }
    abstract protected int getDeviceEnabledCheckEntryFlags();
    /**
     * These two bytes go into the Initialize message that open sends.
     */
    abstract protected byte getDeviceSpecificProtocolMajorVersion();
    abstract protected byte getDeviceSpecificProtocolMinorVersion();
    /**
     * Interface name passed to attachModelLayer as the service to look up.
     */
    abstract protected String getModelLayerInterface();

    /**
     * Message 0 asks for a numeric property, its two-byte ID, four-byte request ID and two-byte
     * property ID filling the eight bytes. Returns 0 with no model connection; a non-success
     * status or a transmit error throws JPOS_E_FAILURE.
     */
    protected int getNumericProperty(short propertyID) throws JposException
    {
        int nProperty = 0;
        synchronized( lock )
        {
            if (modelHandler != null)
            {
                NCRSDStatusIntegerRequestTracker requestTracker = new NCRSDStatusIntegerRequestTracker(modelProxy.getNextRequestID());
                NCRByteBuffer message = new NCRByteBuffer(8);
                message.addShortInteger((short)0);
                message.addInteger(requestTracker.getRequestID());
                message.addShortInteger(propertyID);
                try
                {
                    modelProxy.transmitMessage(modelHandler, message, requestTracker, false);
                    if (requestTracker.getStatus() != JposConst.JPOS_SUCCESS)
                    {
                        throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("ModelGetPropertyFailed"));
                    }
                    nProperty = requestTracker.getResponse();
                }
                catch (NCRSDException e)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), e);
                }
            }
        }
        return nProperty;

    }

    /**
     * Message 2 asks for a string property in the same layout; returns null with no model
     * connection and throws JPOS_E_FAILURE on a bad status or a transmit error.
     */
    protected String getStringProperty(short nPropertyID) throws JposException
    {
        String strResult = null;
        synchronized( lock )
        {
            if (modelHandler != null)
            {
                NCRSDStatusStringRequestTracker loadStringPropertyRequestTracker = new NCRSDStatusStringRequestTracker(modelProxy.getNextRequestID());
                NCRByteBuffer message = new NCRByteBuffer(6);
                message.addShortInteger((short)2);
                message.addInteger(loadStringPropertyRequestTracker.getRequestID());
                message.addShortInteger(nPropertyID);
                try
                {
                    modelProxy.transmitMessage(modelHandler, message, loadStringPropertyRequestTracker, false);
                    if (loadStringPropertyRequestTracker.getStatus() != JposConst.JPOS_SUCCESS)
                    {
                        throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("ModelGetPropertyFailed"));
                    }
                    strResult = loadStringPropertyRequestTracker.getResponse();
                }
                catch (NCRSDException e)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), e);
                }
            }
        }
        return strResult;
    }

    /**
     * Turns a string into one char per encoded byte. Scheme "3" returns it untouched, as does a
     * null or empty sEncoding; matches needs the whole text, so "30" is not scheme 3.
     */
    protected String handleEncoding(String originalString)
    {
        String newString = null;
        // If EncodingScheme is 3 don't do any encoding so return original string
        if(sEncodingScheme != null && sEncodingScheme.length() > 0 && sEncodingScheme.matches("3"))
            return originalString;

        // If encoding is specified then encode
        if(sEncoding != null && sEncoding.length() > 0 )
        {
            try
            {
                byte[] newBytes;
                // With byte size "2" and scheme "1" the input is read as hex instead of being
                // encoded; every other combination encodes with sEncoding.
                if(sCharacterByteSize.matches("2") && sEncodingScheme.matches("1"))
                {
                    // scheme 1: the string holds hex digits, two per byte
                    int strLen = originalString.length();
                    newBytes = new byte[strLen/2];
                    // For "4142" the pairs give bytes 0x41 and 0x42; an odd length makes charAt(i
                    // + 1) throw, which the catch below turns into the original string.
                    for(int i=0; i<strLen; i+=2)
                    {
                        newBytes[i/2] = (byte)((Character.digit(originalString.charAt(i), 16)<<4) +
                                                Character.digit(originalString.charAt(i+1), 16));
                    }
                }
                else
                {
                    // getBytes throws for a charset name the platform does not support, and the
                    // original string is then returned.
                    newBytes = originalString.getBytes(sEncoding);
                }
                // Each byte becomes one char: byte 0x82, negative as a Java byte, becomes char
                // 0xFF82 with byte size "2" because sign extension survives the 0xFFFF mask, and
                // char 0x82 otherwise.
                StringBuffer newString1 = new StringBuffer(newBytes.length);
                // if 16bit bytes keep all 16 bits
                if(sCharacterByteSize.matches("2"))
                    for(int i=0; i < newBytes.length; i++)
                        newString1.append((char)(newBytes[i]&0xFFFF));
                else
                    for(int i=0; i < newBytes.length; i++)
                        newString1.append((char)(newBytes[i]&0xFF));
                newString = newString1.toString();
            }
            catch (Exception ex)
            {
                // Any exception during conversion leaves the input string unchanged.
                newString = originalString;
            }
        }
        else
        {
            newString = originalString;
        }
        return newString;
    }

    /**
     * Maps a code page to a Java charset name: 437 gives "Cp437", and 932, 936, 949 or 950 give
     * "MS932" and so on; values under 400, 997 to 999, or scheme "3" leave sEncoding null so
     * handleEncoding passes strings through.
     */
    protected void setStringEncoding(int code)
    {
        int realCodeNumber = 0;
        sEncoding = null;
        // code pages below 400, 997-999 and encoding scheme 3 get no encoding
        if((code < 400) || (code == 997) || (code == 998) || (code == 999) ||
                (sEncodingScheme != null && sEncodingScheme.length() > 0 && sEncodingScheme.matches("3")))
        {
            sEncoding = null;
        }
        else if((code == 932) || (code == 936) || (code == 949) || (code == 950))
        {
            sEncoding = "MS" + code;
        }
        else
        {
            sEncoding = "Cp" + code;
        }

    }

    protected void processDeviceSpecificMessage(short nMessageID, NCRByteBuffer message, int[] nIndex,
            ANCRSDBaseConnectionHandler handler)
    {
    }

    /**
     * Levels are separate, not cumulative: 1 clears enable state, 2 only the claim flag, 3
     * open-level state and the cached statistics; any other number does nothing.
     */
    protected void resetProperties( int nLevel )
    {
        if( nLevel == 1 )
        {
            bDeviceEnabled = false;
            nPowerState = JposConst.JPOS_PS_UNKNOWN;
        }
        else if( nLevel == 2 )
        {
            bClaimed = false;
        }
        else if( nLevel == 3 )
        {
            sCheckHealthText = "";
            nState = JposConst.JPOS_S_CLOSED;
            nPowerNotify = JposConst.JPOS_PN_DISABLED;
            bCapStatisticsReporting = false;
            bOpened = false;
            sLogicalName = null;
            eventCallbacks = null;
            deviceInformationMap.clear();
            uposDeviceStatisticsMap.clear();
            manufacturerDeviceStatisticsMap.clear();
            if( supportedManufacturerDeviceStatisticsSet != null )
            {
                supportedManufacturerDeviceStatisticsSet.clear();
                supportedManufacturerDeviceStatisticsSet = null;
            }
        }
    }
    
    /**
     * Message 1 packs ID, request ID, property ID and four-byte value into twelve bytes. With no
     * connection nothing happens and no error is raised; a non-success status becomes the matching
     * JposException.
     */
    protected void setNumericProperty( short propertyID, int propertyValue ) throws JposException
    {
        synchronized( lock )
        {
            if( modelHandler != null )
            {
                NCRSDIntegerRequestTracker requestTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                NCRByteBuffer message = new NCRByteBuffer(12);

                message.addShortInteger((short)1);
                message.addInteger(requestTracker.getRequestID());
                message.addShortInteger(propertyID);
                message.addInteger(propertyValue);
                try
                {
                    modelProxy.transmitMessage(modelHandler, message, requestTracker, false);
                    
                    int nStatus = requestTracker.getResponse();
                    if( nStatus != JposConst.JPOS_SUCCESS )
                    {
                        translateStatusAndThowException(nStatus);
                    }
                }
                catch (NCRSDException e)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), e);
                }
            }
        }
    }

    /**
     * Message 3 carries the value as a string after the property ID; otherwise this behaves like
     * setNumericProperty.
     */
    protected void setStringProperty( short propertyID, String strValue ) throws JposException
    {
        synchronized( lock )
        {
            if (modelHandler != null)
            {
                NCRSDIntegerRequestTracker requestTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                NCRByteBuffer message = new NCRByteBuffer(12);

                message.addShortInteger((short)3);
                message.addInteger(requestTracker.getRequestID());
                message.addShortInteger(propertyID);
                message.addString(strValue);
                try
                {
                    modelProxy.transmitMessage(modelHandler, message, requestTracker, false);

                    int nStatus = requestTracker.getResponse();
                    if( nStatus != JposConst.JPOS_SUCCESS )
                    {
                        translateStatusAndThowException(nStatus);
                    }
                }
                catch (NCRSDException e)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), e);
                }
            }
        }
    }

    /**
     * Not supported by this service.
     *
     * @param statisticsBuffer ignored.
     * @throws JposException always, with JPOS_E_ILLEGAL.
     */
    public void resetStatistics( String statisticsBuffer ) throws JposException
    {
    	throw new JposException( JposConst.JPOS_E_ILLEGAL, null, null );
    }

    /**
     * Access to all statistics provided by device driver.
     *
     * @param statisticsBuffer on input the requested statistics, on output the statistics XML.
     * @throws JposException if the request is illegal or the device cannot be reached.
     */
    public void retrieveStatistics( String[] statisticsBuffer ) throws JposException
    {
        checkEntry( 5 );

        // An empty array is rejected before anything else runs; element 0 holds the request and
        // later receives the XML, and other elements are ignored.
        if( statisticsBuffer.length == 0 )
        {
            throw new JposException( JposConst.JPOS_E_ILLEGAL, strResources.getString("EmptyArray"));
        }

        synchronized( lock )
        {
            // Tested under lock, against the capability read during open.
            if( !bCapStatisticsReporting )
            {
                throw new JposException( JposConst.JPOS_E_ILLEGAL, strResources.getString("Illegal"));
            }

            // Get any non existent data on the device
            getDeviceInformation();

            boolean bGotMDStats = false;
            // The first call fetches statistics just to learn which manufacturer names exist and
            // keeps them in a sorted TreeSet until resetProperties(3); bGotMDStats stops a second
            // fetch within the same call.
            if( supportedManufacturerDeviceStatisticsSet == null )
            {
                getDeviceStatistics();
                bGotMDStats = true;
                supportedManufacturerDeviceStatisticsSet = new TreeSet();
                Iterator iter = manufacturerDeviceStatisticsMap.keySet().iterator();

                while( iter.hasNext() )
                {
                    String sMDStatKey = (String)iter.next();
                    supportedManufacturerDeviceStatisticsSet.add( sMDStatKey );
                }
            }

            // Fresh request maps for each call; their values start as BLANK_STAT_VALUE and are
            // filled by updateMapValues.
            HashMap uposDeviceStatisticsRequests = new HashMap();
            HashMap manufacturerDeviceStatisticsRequests = new HashMap();

            // Get all of the stat requests
            parseRequestedStatistics( statisticsBuffer[0], uposDeviceStatisticsRequests, manufacturerDeviceStatisticsRequests );

            boolean bUsingStats;
            // When the request names only device-information entries, both maps stay empty and no
            // statistics are fetched; the XML then has an empty Event section and a full Equipment
            // section.
            if( !uposDeviceStatisticsRequests.isEmpty() || !manufacturerDeviceStatisticsRequests.isEmpty() )
            {
                bUsingStats = true;
            }
            else
            {
                bUsingStats = false;
            }

            if( bUsingStats )
            {
                // Only get the statistics if the MD stats are not already retrieved
                if( !bGotMDStats )
                {
                    getDeviceStatistics();
                }

                // Update the values in the uposDeviceStatisticsRequests map from the uposDeviceStatisticsMap
                updateMapValues( uposDeviceStatisticsRequests, uposDeviceStatisticsMap );

                // Update the values in the manufacturerDeviceStatisticsRequests map from the manufacturerDeviceStatisticsMap
                updateMapValues( manufacturerDeviceStatisticsRequests, manufacturerDeviceStatisticsMap );
            }
            // The element is replaced only after every step above succeeded; an exception leaves
            // the caller's request string in place.
            statisticsBuffer[0] = buildStatisticsXml( uposDeviceStatisticsRequests, manufacturerDeviceStatisticsRequests );
        }
    }

    /**
     * Not supported by this service.
     *
     * @param statisticsBuffer ignored.
     * @throws JposException always, with JPOS_E_ILLEGAL.
     */
    public void updateStatistics( String statisticsBuffer ) throws JposException
    {
    	throw new JposException( JposConst.JPOS_E_ILLEGAL, null, null );
    }

    /**
     * Not supported by this service.
     *
     * @param firmwareVersion ignored.
     * @param result ignored.
     * @throws JposException always, with JPOS_E_ILLEGAL.
     */
    public void compareFirmwareVersion( final String firmwareVersion, int[] result) throws JposException
    {
    	throw new JposException( JposConst.JPOS_E_ILLEGAL, null, null );
    }

    /**
     * Not supported by this service.
     *
     * @param firmwareFileName ignored.
     * @throws JposException always, with JPOS_E_ILLEGAL.
     */
    public void updateFirmware( final String firmwareFileName ) throws JposException
    {
    	throw new JposException(JposConst.JPOS_E_ILLEGAL, null, null);
    }

    protected void translateStatusAndThowException(int nStatus) throws JposException
    {
        translateStatusAndThowException(nStatus, null);
    }

    protected void translateStatusAndThowException(int nStatus, Exception innerException) throws JposException
    {
        // A success status returns normally, so callers may pass any status; every other path ends
        // in a throw.
        if (nStatus == JposConst.JPOS_SUCCESS)
        {
            return;
        }
        String strMessage = null;
        int nError = JposConst.JPOS_E_FAILURE;
        switch (nStatus)
        {
            case JposConst.JPOS_SUCCESS:
                nError = JposConst.JPOS_SUCCESS;
                strMessage = new String();
                break;
            case JposConst.JPOS_E_BUSY:
                nError = JposConst.JPOS_E_BUSY;
                strMessage = strResources.getString("Busy");
                break;
            case JposConst.JPOS_E_CLAIMED:
                nError = JposConst.JPOS_E_CLAIMED;
                strMessage = strResources.getString("Claimed");
                break;
            case JposConst.JPOS_E_NOSERVICE:
                nError = JposConst.JPOS_E_NOSERVICE;
                strMessage = strResources.getString("NoService");
                break;
            case JposConst.JPOS_E_NOHARDWARE:
                nError = JposConst.JPOS_E_NOHARDWARE;
                strMessage = strResources.getString("NoHardware");
                break;
            case JposConst.JPOS_E_ILLEGAL:
                nError = JposConst.JPOS_E_ILLEGAL;
                strMessage = strResources.getString("Illegal");
                break;
            case JposConst.JPOS_E_TIMEOUT:
                nError = JposConst.JPOS_E_TIMEOUT;
                strMessage = strResources.getString("Timeout");
                break;
            case JposConst.JPOS_E_OFFLINE:
                nError = JposConst.JPOS_E_OFFLINE;
                strMessage = strResources.getString("Offline");
                break;
            case JposConst.JPOS_E_NOEXIST:
                nError = JposConst.JPOS_E_NOEXIST;
                strMessage = strResources.getString("NoExist");
                break;
            case JposConst.JPOS_E_EXISTS:
                nError = JposConst.JPOS_E_EXISTS;
                strMessage = strResources.getString("Exists");
                break;
            case JposConst.JPOS_E_NOTCLAIMED:
                nError = JposConst.JPOS_E_NOTCLAIMED;
                strMessage = strResources.getString("NotClaimed");
                break;
            case JposConst.JPOS_E_DISABLED:
                nError = JposConst.JPOS_E_DISABLED;
                strMessage = strResources.getString("NotEnabled");
                break;
            case JposConst.JPOS_E_CLOSED:
                nError = JposConst.JPOS_E_CLOSED;
                strMessage = strResources.getString("NotOpen");
                break;
            // Statuses 114 and 116 to 120 lie outside JposConst: 116 and 117 become
            // JPOS_E_FAILURE, 118 and 119 JPOS_E_ILLEGAL, 114 and 120 JPOS_E_NOSERVICE, each with
            // its own resource text.
            case 116:
                nError = JposConst.JPOS_E_FAILURE;
                strMessage = strResources.getString("BadMessage");
                break;
            case 117:
                nError = JposConst.JPOS_E_FAILURE;
                strMessage = strResources.getString("InvalidMessageID");
                break;
            case 118:
                nError = JposConst.JPOS_E_ILLEGAL;
                strMessage = strResources.getString("InvalidPropID");
                break;
            case 119:
                nError = JposConst.JPOS_E_ILLEGAL;
                strMessage = strResources.getString("InvalidPropValue");
                break;
            case 114:
                nError = JposConst.JPOS_E_NOSERVICE;
                strMessage = strResources.getString("BadConfigurationData");
                break;
            case 120:
                nError = JposConst.JPOS_E_NOSERVICE;
                strMessage = strResources.getString("BadConfigurationData");
                break;
            // Any other value, including a JposConst code not listed above, becomes JPOS_E_FAILURE
            // with the generic text.
            default:
                nError = JposConst.JPOS_E_FAILURE;
                strMessage = strResources.getString("Failure");
                break;
        }
        throw new JposException(nError, strMessage, innerException);
    }

    protected void updateModelProperties()
    {
    }

    public void fireDataEvent( JavaPOSDataEvent event )
    {
        // Each fire method wraps the service-side event in the matching jpos event with the
        // control's event source and passes it to the callbacks, which are set between a
        // successful open and close.
        DataEvent dataEvent = new DataEvent(eventCallbacks.getEventSource(), event.getData());
        eventCallbacks.fireDataEvent(dataEvent);
    }

    public void fireDirectIOEvent( JavaPOSDirectIOEvent event )
    {
        DirectIOEvent directIOEvent = new DirectIOEvent(eventCallbacks.getEventSource(), event.getEventNumber(), event.getData(), event.getObject());
        eventCallbacks.fireDirectIOEvent(directIOEvent);
        // Data and object are copied back so changes the application makes in its handler reach
        // the service-side event.
        event.setData(directIOEvent.getData());
        event.setObject(directIOEvent.getObject());
    }

    public void fireErrorEvent( JavaPOSErrorEvent event )
    {
        ErrorEvent errorEvent = new ErrorEvent(eventCallbacks.getEventSource(), event.getErrorCode(), event.getErrorCodeExtended(),
            event.getErrorLocus(), event.getErrorResponse());
        eventCallbacks.fireErrorEvent(errorEvent);
        // The error response the application chose is copied back into the service-side event.
        event.setErrorResponse(errorEvent.getErrorResponse());
    }

    public void fireOutputCompleteEvent(JavaPOSOutputCompleteEvent event)
    {
        OutputCompleteEvent outputCompleteEvent = new OutputCompleteEvent(eventCallbacks.getEventSource(), event.getOutputID());
        eventCallbacks.fireOutputCompleteEvent(outputCompleteEvent);
    }

    public void fireStatusUpdateEvent(JavaPOSStatusUpdateEvent event)
    {
        StatusUpdateEvent statusUpdateEvent = new StatusUpdateEvent(eventCallbacks.getEventSource(), event.getStatus());
        eventCallbacks.fireStatusUpdateEvent(statusUpdateEvent);
    }

    protected void finalize() throws JposException
    {
        close();
    }

    /**
     * Internal selects non-destructive tests and external destructive ones; attended tests are
     * never run from here.
     */
    protected void doCheckHealth( boolean isInternal ) throws JposException
    {
        String testResult = null;
        boolean bTestSelected = false;
        boolean bCheckHealthFailed = false;
        boolean bDestructive;
        bDestructive = !isInternal;

        int nTestListLength = diagTestList.size();
        int counter = 0;
        while( counter < nTestListLength && !bCheckHealthFailed )
        {
            DiagnosticTestInfo currentTest = (DiagnosticTestInfo)diagTestList.get(counter);

            // Only the first matching test runs: the break ends the loop after it, so later
            // matching tests are not tried.
            if( !currentTest.isAttended() && currentTest.isDestructive() == bDestructive )
            {
                bTestSelected = true;
                // Timeout 0 makes runTest wait its 30000 default.
                testResult = runTest(currentTest.getTestNumber(), "", 0);
                int length = testResult.length();
                // An empty response or one starting with "failed" means the test failed
                if( length == 0 || testResult.toLowerCase().startsWith("failed") )
                {
                    bCheckHealthFailed = true;
                }
                break;
            }
            counter++;
        }

        // With no matching test the text reports the level as unsupported and nothing is thrown; a
        // failed test sets the text and throws it as JPOS_E_FAILURE.
        if( !bTestSelected )
        {
            sCheckHealthText =  isInternal ? strResources.getString("InternalCheckHealthNotSupported") :
                                           strResources.getString("ExternalCheckHealthNotSupported");
        }
        else
        {
            if( bCheckHealthFailed )
            {
                sCheckHealthText =  isInternal ? strResources.getString("InternalCheckHealthFailed") :
                                               strResources.getString("ExternalCheckHealthFailed");
                throw new JposException(JposConst.JPOS_E_FAILURE, sCheckHealthText);
            }
            else
            {
                sCheckHealthText =  isInternal ? strResources.getString("InternalCheckHealthSuccessful") :
                                               strResources.getString("ExternalCheckHealthSuccessful");
            }
        }

    }

    /**
     * With a null group name each entry becomes "  <key>value</key>", e.g. "
     * <ModelName>X1</ModelName>"; with a group name it becomes a group element with Name and Value
     * children. Text is appended as is, in the map's iteration order, which HashMap leaves
     * unspecified.
     */
    protected void addMapToStringBuffer( Map sourceMap, String elementGroupName, StringBuffer buffer )
    {
        if( elementGroupName == null )
        {
            Iterator mapIterator = sourceMap.entrySet().iterator();
            Map.Entry entry;

            while( mapIterator.hasNext() )
            {
                entry = (Map.Entry)mapIterator.next();
                buffer.append("  <");
                buffer.append(entry.getKey());
                buffer.append(">");
                buffer.append(entry.getValue());
                buffer.append("</");
                buffer.append(entry.getKey());
                buffer.append(">\n");
            }
        }
        else
        {
            Iterator mapIterator = sourceMap.entrySet().iterator();
            Map.Entry entry;

            while( mapIterator.hasNext() )
            {
                entry = (Map.Entry)mapIterator.next();
                buffer.append("  <");
                buffer.append(elementGroupName);
                buffer.append(">\n");
                buffer.append("    <Name>");
                buffer.append(entry.getKey());
                buffer.append("</Name>\n");
                buffer.append("    <Value>");
                buffer.append(entry.getValue());
                buffer.append("</Value>\n");
                buffer.append("  </");
                buffer.append(elementGroupName);
                buffer.append(">\n");
            }
        }
    }

    /**
     * Requested UPOS statistics go out as Parameter elements and manufacturer ones as
     * ManufacturerSpecific inside Event; Equipment lists every device-information entry whatever
     * was requested.
     */
    protected String buildStatisticsXml( Map uposStats, Map mfrStats )
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append("<?xml version=\"1.0\"?>\n");
        buffer.append("<UPOSStat version=\"1.13.0\"");
        buffer.append("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        buffer.append("  xmlns=\"http://www.nrf-arts.org/UnifiedPOS/namespace/\"");
        buffer.append("  xsi:schemaLocation=\"http://www.nrf-arts.org/UnifiedPOS/namespace/UPOSStat.xsd\">");
        buffer.append("\n");

        buffer.append("<Event>\n");
        addMapToStringBuffer( uposStats, "Parameter", buffer );
        addMapToStringBuffer( mfrStats, "ManufacturerSpecific", buffer );
        buffer.append("</Event>\n");

        buffer.append("<Equipment>\n");
        addMapToStringBuffer( deviceInformationMap, null, buffer );
        buffer.append("</Equipment>\n");

        buffer.append("</UPOSStat>\n");

        return buffer.toString();
    }

    /**
     * Message 5 asks the model layer to detach. The finally step drops and terminates the handler
     * even when that request fails, but only on success does control reach the proxy termination
     * after it, so abandonModelLayer terminates a proxy left behind.
     */
    private void detachModelLayer() throws JposException
    {
        synchronized( lock )
        {
            if( modelHandler != null )
            {
                NCRByteBuffer message = new NCRByteBuffer(6);
                NCRSDIntegerRequestTracker requestTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                message.addShortInteger((short)5);
                message.addInteger(requestTracker.getRequestID());
                try
                {
                    modelProxy.transmitMessage(modelHandler, message, requestTracker, false);
                    int nStatus = requestTracker.getResponse();
                    if( nStatus != JposConst.JPOS_SUCCESS )
                    {
                        throw new JposException(JposConst.JPOS_E_NOSERVICE, strResources.getString("ModelTerminationFailed"));
                    }
                }
                catch (NCRSDException e)
                {
                    throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), e);
                }
                finally
                {
                    modelProxy.removeHandler(modelHandler);
                    modelHandler.terminate();
                    modelHandler = null;
                }
            }
            // modelProxy is null from here on; abandonModelLayer installs a new one on open's
            // failure paths.
            modelProxy.terminate();
            modelProxy = null;
        }
    }

    /**
     * Ends and drops the event log; errors while ending are ignored, and later log calls are
     * skipped by their null checks.
     */
    private void terminateEventLog()
    {
        if (eventLog != null)
        {
            try
            {
                eventLog.terminate();
            }
            catch( Exception e )
            {
                // ignore any exception during termination
            }
            eventLog = null;
        }
    }

    /**
     * Used by open's failure paths: detach errors are swallowed, a proxy still set after a failed
     * detach is terminated, and a new ModelLayerProxy takes its place.
     */
    private void abandonModelLayer()
    {
        try
        {
            detachModelLayer();
        }
        catch (JposException e)
        {
            // The open is failing already
        }
        if (modelProxy != null)
        {
            modelProxy.terminate();
        }
        modelProxy = new ModelLayerProxy(this);
    }

    /**
     * Fetches device information once: while deviceInformationMap has entries nothing is sent.
     * Called under lock from retrieveStatistics; with no model connection the map stays empty and
     * no error is raised.
     */
    protected void getDeviceInformation() throws JposException
    {
        if( deviceInformationMap.size() == 0 )
        {
            if( modelHandler != null )
            {
                NCRSDIntegerRequestTracker requestTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
                // Message 15 carries two request IDs in ten bytes: requestTracker gets the accept
                // status, and the map tracker, built for one map, receives the information later;
                // it is registered before sending so an early reply finds it.
                NCRSDStatusMapRequestTracker deviceInformationRequestTracker = new NCRSDStatusMapRequestTracker(modelProxy.getNextRequestID(), 1);
                NCRByteBuffer message = new NCRByteBuffer(10);
                message.addShortInteger((short)15);
                message.addInteger(requestTracker.getRequestID());
                message.addInteger(deviceInformationRequestTracker.getRequestID());
                modelProxy.trackRequest(deviceInformationRequestTracker);
                try
                {
                    modelProxy.transmitMessage(modelHandler, message, requestTracker, false);
                    int nStatus = requestTracker.getResponse();
                    if( nStatus == JposConst.JPOS_SUCCESS )
                    {
                        // When the reply arrives, handleResponse has already removed the tracker,
                        // so only the timeout and rejection paths remove it here.
                        if (deviceInformationRequestTracker.getResponseReceivedEvent().waitEvent(DEFAULT_DEVICE_STATISTICS_TIMEOUT))
                        {
                            nStatus = deviceInformationRequestTracker.getStatus();
                            if (nStatus == JposConst.JPOS_SUCCESS)
                            {
                                // The model's map replaces the field, then the service adds its
                                // own entries: UnifiedPOSVersion "1.9.0" from 1009000 and this
                                // service's DeviceCategory.
                                deviceInformationMap = deviceInformationRequestTracker.getMap(0);
                                // Need to add in the Service Instance specific information here
                                StringBuffer version= new StringBuffer();
                                version.append(nDeviceServiceVersion / 1000000);
                                version.append(".");
                                version.append(nDeviceServiceVersion / 1000 % 1000);
                                version.append(".");
                                version.append(nDeviceServiceVersion % 1000);
                                deviceInformationMap.put("UnifiedPOSVersion", version.toString());
                                deviceInformationMap.put("DeviceCategory", getDeviceCategory());
                                // Names the model left out are added as "", so a reply holding
                                // only ModelName still ends with all eight standard names.
                                for (int i = 0; i < sDeviceInformationNames.length; i += 1)
                                {
                                    if (((String)deviceInformationMap.get(sDeviceInformationNames[i])) == null)
                                    {
                                        deviceInformationMap.put(sDeviceInformationNames[i], BLANK_STAT_VALUE);
                                    }
                                }
                            }
                            else
                            {
                                translateStatusAndThowException(nStatus);
                            }
                        }
                        else
                        {
                            modelProxy.removeTracker(deviceInformationRequestTracker.getRequestID());
                            throw new JposException( JposConst.JPOS_E_TIMEOUT, strResources.getString("Timeout") );
                        }
                    }
                    else
                    {
                        modelProxy.removeTracker(deviceInformationRequestTracker.getRequestID());
                        translateStatusAndThowException(nStatus);
                    }
                }
                catch( NCRSDException e )
                {
                    modelProxy.removeTracker(deviceInformationRequestTracker.getRequestID());
                    throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), e);
                }
            }
        }
    }

    /**
     * Fetches fresh statistics on every call; both maps are cleared first, so a failure leaves
     * them empty rather than stale.
     */
    protected void getDeviceStatistics() throws JposException
    {
        if( modelHandler != null )
        {
            uposDeviceStatisticsMap.clear();
            manufacturerDeviceStatisticsMap.clear();
            NCRSDIntegerRequestTracker requestTracker = new NCRSDIntegerRequestTracker(modelProxy.getNextRequestID());
            // Message 16 mirrors message 15 with a tracker for two maps: map 0 holds UPOS
            // statistics and map 1 manufacturer statistics.
            NCRSDStatusMapRequestTracker deviceStatisticsMapTracker = new NCRSDStatusMapRequestTracker(modelProxy.getNextRequestID(), 2);
            NCRByteBuffer message = new NCRByteBuffer(10);
            message.addShortInteger((short)16);
            message.addInteger(requestTracker.getRequestID());
            message.addInteger(deviceStatisticsMapTracker.getRequestID());
            modelProxy.trackRequest(deviceStatisticsMapTracker);
            try
            {
                modelProxy.transmitMessage(modelHandler, message, requestTracker, false);
                int nStatus = requestTracker.getResponse();
                if (nStatus == JposConst.JPOS_SUCCESS)
                {
                    if (deviceStatisticsMapTracker.getResponseReceivedEvent().waitEvent(DEFAULT_DEVICE_STATISTICS_TIMEOUT))
                    {
                        nStatus = deviceStatisticsMapTracker.getStatus();
                        if (nStatus == JposConst.JPOS_SUCCESS)
                        {
                            uposDeviceStatisticsMap = deviceStatisticsMapTracker.getMap(0);
                            manufacturerDeviceStatisticsMap = deviceStatisticsMapTracker.getMap(1);
                        }
                        else
                        {
                            translateStatusAndThowException(nStatus);
                        }
                    }
                    else
                    {
                        modelProxy.removeTracker(deviceStatisticsMapTracker.getRequestID());
                        throw new JposException( JposConst.JPOS_E_TIMEOUT, strResources.getString("Timeout") );
                    }
                }
                else
                {
                    modelProxy.removeTracker(deviceStatisticsMapTracker.getRequestID());
                    translateStatusAndThowException(nStatus);
                }
            }
            catch (NCRSDException e)
            {
                modelProxy.removeTracker(deviceStatisticsMapTracker.getRequestID());
                throw new JposException(JposConst.JPOS_E_FAILURE, strResources.getString("CommunicationsFailure"), e);
            }
        }
    }

    /**
     * After the message ID, a reply starts with its request ID. The tracker is removed as it is
     * looked up, so a reply is applied at most once, and one for an already removed tracker is
     * dropped.
     */
    private void handleResponse( NCRByteBuffer message, int[] nIndex )
    {
        int nRequestID = message.getInteger(nIndex);
        NCRSDRequestTracker nRequestTracker = modelProxy.removeTracker(nRequestID);

        if( nRequestTracker != null )
        {
            try
            {
                nRequestTracker.parseResponse( message, nIndex );

                // Set the event so other thread knows this has been received
                nRequestTracker.getResponseReceivedEvent().setEvent();
            }
            catch ( Exception e )
            {
                // The waiting thread is woken even when parsing fails, and then reads whatever
                // status the tracker holds.
                nRequestTracker.getResponseReceivedEvent().setEvent();
            }
        }
    }

    /**
     * Fills two name-to-"" maps: "" asks for every statistic, "U_" all UPOS ones, "M_" all
     * manufacturer ones; otherwise a comma list, each name trimmed, where U_ and M_ also work. "
     * U_ , ModelName" yields all UPOS statistics and accepts ModelName, while a name unknown
     * everywhere throws JPOS_E_ILLEGAL.
     */
    private void parseRequestedStatistics( String arrayElement, Map uposStatsMap, Map mfrStatsMap ) throws JposException
    {
        uposStatsMap.clear();
        mfrStatsMap.clear();

        boolean bReturnAllUPOSStats = false;
        boolean bReturnAllMDStats = false;

        if( arrayElement.length() == 0 )
        {
            bReturnAllUPOSStats = true;
            bReturnAllMDStats = true;
        }
        else if( arrayElement.compareTo("U_") == 0 )
        {
            bReturnAllUPOSStats = true;
        }
        else if( arrayElement.compareTo("M_") == 0 )
        {
            bReturnAllMDStats = true;
        }
        else
        {
            // Get the list of stats supported
            HashMap supportedUPOSStatsMap = new HashMap();
            // The base returns no names; a subclass returns its device class's.
            String[] uposStats = getDeviceClassStatistics();

            for( int j=0; j<uposStats.length; j++ )
            {
                supportedUPOSStatsMap.put(uposStats[j], BLANK_STAT_VALUE);
            }

            //now parse string for keys
            String[] stringSplits = arrayElement.split(",");

            for( int k=0; k<stringSplits.length; k++ )
            {
                String statsName = stringSplits[k].trim();

                if( statsName.compareTo("U_") == 0 )
                {
                    bReturnAllUPOSStats = true;
                }
                else if( statsName.compareTo("M_") == 0 )
                {
                    bReturnAllMDStats = true;
                }
                else
                {
                    // Determine if this is a UPOS stat, a MD stat (already poplulated from the supportedManufacturerDeviceStatisticsSet)
                    // or Device Information (also already poplulated)
                    if( supportedUPOSStatsMap.containsKey(statsName) )
                    {
                        // UPOS names are checked first, then manufacturer names, then
                        // device-information names, which are accepted without entering either map
                        // because Equipment always lists them all.
                        uposStatsMap.put( statsName , BLANK_STAT_VALUE );
                    }
                    else if( supportedManufacturerDeviceStatisticsSet.contains(statsName) )
                    {
                        mfrStatsMap.put( statsName , BLANK_STAT_VALUE );
                    }
                    // The name was an invalid specifier
                    else if( !deviceInformationMap.containsKey(statsName) )
                    {
                        throw new JposException( JposConst.JPOS_E_ILLEGAL, strResources.getString("Illegal"));
                    }
                }
            }
        }

        // A request for all wins over single names in the same group: the map is cleared and
        // refilled with every supported name.
        if( bReturnAllUPOSStats )
        {
            uposStatsMap.clear();
            //now set all keys for supported UPOS stats
            String[] uposStats = getDeviceClassStatistics();

            for( int i = 0; i<uposStats.length; i++ )
            {
                uposStatsMap.put( uposStats[i] , BLANK_STAT_VALUE );
            }
        }
        if( bReturnAllMDStats )
        {
            mfrStatsMap.clear();
            //now set all keys for supported manufacturer device stats
            Iterator mdIterator = supportedManufacturerDeviceStatisticsSet.iterator();

            while( mdIterator.hasNext() )
            {
                String statsName;
                statsName = (String)mdIterator.next();
                mfrStatsMap.put( statsName , BLANK_STAT_VALUE );
            }
        }
    }

    /**
     * Copies values only for keys already requested, so nothing new is added; entry.setValue is
     * allowed mid-iteration because it does not change the map's structure, and a name the device
     * did not report keeps "".
     */
    private void updateMapValues( Map keysMap, Map valuesMap )
    {
        Iterator mapIterator = keysMap.entrySet().iterator();
        Map.Entry entry;

        while( mapIterator.hasNext() )
        {
            entry = (Map.Entry)mapIterator.next();
            String sStatisticName = (String)entry.getKey();
            if( valuesMap.containsKey(sStatisticName) )
            {
                entry.setValue( valuesMap.get(sStatisticName));
            }
        }
    }
    
    //------------------------------------------------------------------------------------------

    protected static class ModelLayerProxy extends ANCRBaseServiceProxy
    {
        /**
         * ModelLayerProxy keeps owner's modelHandler in step with connections and routes incoming
         * messages to owner. nTrackers counts trackers registered and not yet removed, and changes
         * only inside synchronized (outstandingRequests).
         */
        private int nTrackers;
        private final ANCRBaseService owner;

        public ModelLayerProxy( ANCRBaseService provider )
        {
            owner = provider;
        }

        /**
         * The alias serves as both factory ID and service group; bInitialized is set only when
         * attachProviders returns without throwing.
         */
        public void attachModelLayer( String sModelLayerInterface, String sAlias, String sClassName, int nDeviceNum ) throws NCRSDException
        {
            NCRServiceCriteria criteria = new NCRServiceCriteria();
            criteria.setService( sModelLayerInterface );
            criteria.setFactoryID( sAlias );
            criteria.setServiceGroup(sAlias);
            criteria.setModuleName( sClassName );
            criteria.setInterfaceNumber( nDeviceNum );
            criteria.setProviderType( 1 );
            attachProviders( criteria );
            bInitialized = true;
        }

        /**
         * Post-increment: returns the current ID and then advances, so two calls in a row give
         * consecutive IDs such as 7 then 8.
         */
        public int getNextRequestID()
        {
            return nReqID++;
        }

        public boolean isTrackingListEmpty()
        {
            synchronized (outstandingRequests)
            {
                return (nTrackers == 0);
            }
        }

        /**
         * Clears the superclass table and the counter together under the same lock, keeping them
         * in step.
         */
        public void removeAllTrackers()
        {
            synchronized (outstandingRequests)
            {
                outstandingRequests.removeAllTrackers();
                nTrackers = 0;
            }
        }

        public void removeHandler( ANCRSDBaseConnectionHandler deadHandler )
        {
            synchronized (llProviders)
            {
                llProviders.remove(deadHandler);
            }
        }

        /**
         * Returns null when no tracker has that ID, e.g. after a timeout already removed it; the
         * counter drops only when one was actually removed.
         */
        public NCRSDRequestTracker removeTracker(int nCompareRequestID)
        {
            Object nRequestTracker = null;
            synchronized (outstandingRequests)
            {
                nRequestTracker = outstandingRequests.removeTracker(nCompareRequestID);
                if (nRequestTracker != null)
                {
                    nTrackers--;
                }
            }
            return (NCRSDRequestTracker)nRequestTracker;
        }

        /**
         * Used for trackers that receive a later, separate reply, such as runTest's result
         * tracker.
         */
        public void trackRequest( NCRSDRequestTracker requestTracker )
        {
            synchronized (outstandingRequests)
            {
                outstandingRequests.trackRequest(requestTracker);
                nTrackers++;
            }
        }

        /**
         * Counts the tracker before sending and takes the count back if sending throws; the
         * exception is rethrown unchanged.
         */
        public void transmitMessage( ANCRSDBaseConnectionHandler destination, NCRByteBuffer message, NCRSDRequestTracker tracker,
                boolean bBlock ) throws NCRSDException
        {
            try
            {
                if( tracker != null )
                {
                    synchronized (outstandingRequests)
                    {
                        nTrackers++;
                    }
                }
                super.transmitMessage( destination, message, tracker, bBlock );
            }
            catch (NCRSDException e)
            {
                if( tracker != null )
                {
                    synchronized (outstandingRequests)
                    {
                        nTrackers--;
                    }
                }
                throw e;
            }
        }
        protected void connectionMade(ANCRSDBaseConnectionHandler modelLayerHandler)
        {
        	super.connectionMade(modelLayerHandler);
            // Only the first handler is adopted; later connections leave modelHandler as it is
            // until that handler is lost.
            if (modelLayerHandler != null && owner.modelHandler == null)
            {
                owner.modelHandler = modelLayerHandler;
                owner.modelLayerConnectionMade();
            }
        }

        protected void connectionLost( int nLevel, ANCRSDBaseConnectionHandler modelLayerHandler )
        {
        	super.connectionLost(nLevel, modelLayerHandler);
        	// Only losing the adopted handler clears modelHandler; while it is null, request
        	// methods that test it send nothing and fall back to their defaults.
        	if ( owner.modelHandler == modelLayerHandler)
            {
                owner.modelHandler = null;
                owner.modelLayerConnectionLost(nLevel);
            }
        }

        protected void messageReceived(NCRByteBuffer message, ANCRSDBaseConnectionHandler sourceHandler)
        {
            // A message needs at least two bytes for its short ID; shorter ones are ignored.
            if (message.getUsedSize() < 2)
            {
                return;
            }
        
            // nIndex is a one-element array so the get calls and the handlers below share and
            // advance one read position.
            int[] nIndex = { 0 };
            short nMessageID = message.getShortInteger(nIndex);
            switch (nMessageID)
            {
                case 53:
                {
                    // Power state changed; queue a status update if power notification is enabled
                    int nScanStatus = message.getInteger(nIndex);
                    synchronized (owner.eventLock)
                    {
                        // Power state is tracked and announced only while notification is enabled
                        // and only on a change; with notification off nPowerState is not updated.
                        if (owner.nPowerNotify == JposConst.JPOS_PN_ENABLED && owner.nPowerState != nScanStatus)
                        {
                            owner.nPowerState = nScanStatus;
                            owner.eventManager.enqueueEvent(new JavaPOSStatusUpdateEvent(owner.nPowerState));
                        }
                    }
                    break;
                }
                case 13:
                {
                    // The leading integer and the next two bytes are read only to step past them
                    // before the model's protocol major and minor bytes.
                    message.getInteger(nIndex);
                    int nProc = message.getByte(nIndex);
                    int nGroup = message.getByte(nIndex);
                    owner.nModelDeviceProtocolMajorVersion = message.getByte(nIndex);
                    owner.nModelDeviceProtocolMinorVersion = message.getByte(nIndex);
                    break;
                }
                // These IDs carry a request ID next and are resolved through the tracker table.
                case 50:
                    owner.handleResponse( message, nIndex );
                    break;
                case 51:
                    owner.handleResponse( message, nIndex );
                    break;
                case 52:
                    owner.handleResponse( message, nIndex );
                    break;
                case 54:
                {
                    // State of health changed; the proxy tells its providers of a real change.
                    owner.sohProxy.setCurrentStateOfHealth(message.getInteger(nIndex));
                    break;
                }
                case 55:
                    owner.handleResponse(message, nIndex);
                    break;
                case 56:
                    owner.handleResponse( message, nIndex );
                    break;

                // A subclass handler receives nIndex already past the message ID.
                default:
                    // Check for device specific messages that were not processed above
                    owner.processDeviceSpecificMessage( nMessageID, message, nIndex, sourceHandler );
                    break;
            }
        }
    }
}
