/*
 * Holds the Service Discovery tuning values in one lazily created, process-wide instance.
 * getInstance builds it under a mutex: the constructor sets hard-coded defaults, then initialize
 * overwrites them from the library properties before the instance is returned to any caller. Each
 * setting is looked up by its full property key. The getters return the stored ints with no range
 * checks.
 */
package com.norsarel.retail.service;

import com.norsarel.retail.synch.NCRMutex;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;

import java.util.Properties;

public class                     NCRSDConfiguration
{
	/**
	 * Keys are matched exactly in the library Properties, e.g. an entry named with the
	 * heartbeatRate key and value 2000 replaces the default heartbeat rate of 5000.
	 */
	static final String SD_LISTEN_PORT = "com.norsarel.retail.service.NCRServiceDiscovery.listenPort";
	static final String SD_HEARTBEAT_RATE = "com.norsarel.retail.service.NCRServiceDiscovery.heartbeatRate";
	static final String SD_MAX_UNANSWERED_HEARTBEATS = "com.norsarel.retail.service.NCRServiceDiscovery.maxUnansweredHeartbeats";
	static final String SD_TCP_CONNECTION_TIMEOUTS = "com.norsarel.retail.service.NCRServiceDiscovery.tcpConnectionTimeouts";
	static final String SD_MAX_FAILED_MESSAGE_READS = "com.norsarel.retail.service.NCRServiceDiscovery.maxFailedMessageReads";
	static final String SD_RECONNECT_DELAY = "com.norsarel.retail.service.NCRServiceDiscovery.reconnectDelay";

	private static final NCRSystemTrace gSysTrace    = NCRSystem.getNCRSystemTrace();
	private static final String           gsClassName = "NCRSDConfiguration";


	/**
	 * The lock guards only creation; the getters read the fields without taking it.
	 */
	static NCRMutex                  g_InstanceLock   = new NCRMutex();
	static NCRSDConfiguration        g_Instance       = null;

	private int                        nSDListenPort;
	private int                        nHeartbeatRate;
	private int                        nMaxFailedMessageReads;
	private int                        nMaxUnansweredHeartbeats;
	private int                        nReconnectDelay;
	private int                        nTCPConnectionTimeouts;




	// This is a private constructor - use getInstance() to get the singleton
	private                          NCRSDConfiguration()
	{		
		gSysTrace.trace(7, gsClassName, "NCRSDConfiguration");

		// Set defaults - any may be overridden from the library properties
		nSDListenPort            = 47182;
		nHeartbeatRate           = 5000;
		nMaxFailedMessageReads   = 10;
		nMaxUnansweredHeartbeats = 3;
		nReconnectDelay          = 2500;
		nTCPConnectionTimeouts   = 5000;
		
		gSysTrace.trace(8, gsClassName, "NCRSDConfiguration");
    }


	public static final NCRSDConfiguration   getInstance()
	{
		gSysTrace.trace(7, gsClassName, "getInstance");
		
        NCRSDConfiguration    rc = null;
		         
        // Creating and initializing inside the lock means only one instance is ever built, and a
        // second caller blocked here receives it fully loaded, never half-initialized.
        g_InstanceLock.claim(-1L);
         
        if (g_Instance == null)
        {
            g_Instance = new NCRSDConfiguration();
             
            // initialize this object now in a locked state
            if (g_Instance != null)
              g_Instance.initialize();
        }

        rc = g_Instance;
        
        g_InstanceLock.release();
        
       	if (rc == null)
	   	    gSysTrace.trace(16, gsClassName, "getInstance", "Returning NULL Service Discovery Configuration reference");

        gSysTrace.trace(8, gsClassName, "getInstance");

        return rc;
	}


	// Retrieves the current TCP connection timeout value
	public int                         getTCPConnectionTimeouts()
	{
		return nTCPConnectionTimeouts;
	}


	// Retrieves heartbeat rate
	public int                         getHeartbeatRate()
	{
        // The heartbeat request manager uses this value as the wait timeout of its worker thread,
        // so it sets the idle interval between heartbeats.
        return nHeartbeatRate;
	}


	// Retrieves max unanswered heartbeats
	public int                         getMaxUnansweredHeartbeats()
	{
        return nMaxUnansweredHeartbeats;
	}

	
	// Retrieves max failed message read limit
	public int                         getMaxFailedMessageReads()
	{
		return nMaxFailedMessageReads;
	}

	// Retrieves reconnect delay
	public int                         getReconnectDelay()
	{
        return nReconnectDelay;
	}
	

	// Retrieves listen port
	public int                         getSDListenPort()
	{
        return nSDListenPort;
	}


	// Initializes the configuration object by loading values from the library properties.
	// Values that are missing or not valid integers keep their defaults.
	public void                         initialize()
	{	
		gSysTrace.trace(7, gsClassName, "initialize");

		// When this returns null, every default set by the constructor stands.
		Properties                 iniProps = NCRSystem.getNCRSystem().getLibraryProperties();
		
        if (iniProps != null)
        {
		  // Override the defaults with any configured values
		  if (iniProps.containsKey(SD_LISTEN_PORT))    try { nSDListenPort = Integer.parseInt(iniProps.getProperty(SD_LISTEN_PORT));} catch (Exception e) {}
		  // Integer.parseInt rejects surrounding spaces and decimals, so "5000 " or "2.5" leaves
		  // the default; there is no range check, so "0" or "-1" is stored as given. Calling
		  // initialize again re-reads the properties and overwrites the values.
		  if (iniProps.containsKey(SD_HEARTBEAT_RATE))    try { nHeartbeatRate = Integer.parseInt(iniProps.getProperty(SD_HEARTBEAT_RATE));} catch (Exception e) {}
		  if (iniProps.containsKey(SD_MAX_UNANSWERED_HEARTBEATS))    try { nMaxUnansweredHeartbeats = Integer.parseInt(iniProps.getProperty(SD_MAX_UNANSWERED_HEARTBEATS));} catch (Exception e) {}
		  if (iniProps.containsKey(SD_TCP_CONNECTION_TIMEOUTS))    try { nTCPConnectionTimeouts = Integer.parseInt(iniProps.getProperty(SD_TCP_CONNECTION_TIMEOUTS));} catch (Exception e) {}
		  if (iniProps.containsKey(SD_MAX_FAILED_MESSAGE_READS))    try { nMaxFailedMessageReads = Integer.parseInt(iniProps.getProperty(SD_MAX_FAILED_MESSAGE_READS));} catch (Exception e) {}
		  if (iniProps.containsKey(SD_RECONNECT_DELAY))    try { nReconnectDelay = Integer.parseInt(iniProps.getProperty(SD_RECONNECT_DELAY));} catch (Exception e) {}
        }
		
		gSysTrace.trace(8, gsClassName, "initialize");
	}

}
