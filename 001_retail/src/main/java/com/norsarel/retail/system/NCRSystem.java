package com.norsarel.retail.system;

import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.NCRServiceDiscovery;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Process-wide singleton holding the library properties, the module loader and service discovery.
 * Static methods synchronize on the class, and instance members use lock.
 */
public class NCRSystem {
	// public constants
	/**
	 * type of directory to get path to, the root directory
	 */
	public static final int DIR_ROOT = 0;
	/**
	 * type of directory to get path to, the configuration sub-directory
	 */
	public static final int DIR_CONFIG = 1;
	/**
	 * type of directory to get path to, the diagnostics sub-directory
	 */
	public static final int DIR_DIAG = 2;
	/**
	 * The number of different types of directories that can be specified
	 */
	public static final int NUM_DIRS = 3;

	/**
	 * The filename of the NCRRetailCommon library properties file
	 */
	public static final String LIBRARY_PROPERTIES_FILE = "com/norsarel/retail/system/NCRRetailCommon.properties";

	/**
	 * The name of the property that contains the value of the system root directory.
	 */
	private static final String PROPERTY_NAME_SYSTEM_PATH_ROOT = "com.norsarel.retail.system.NCRSystem.systemPathRoot";

	/**
	 * A static variable that contains the NCRSystem singleton object.
	 */
	private static NCRSystem gNCRSystem = null;

	/**
	 * A static variable that holds the absolute path to the NCR System directory.
	 */
	private static String gsNCRSystemRootDir = null;

	/**
	 * The static member used to access the NCRSystemTrace component.
	 */
	private static NCRSystemTrace gSysTrace = null;

	// member variables
	/**
	 * The NCRModuleLoader instance for this NCRSystem instance.
	 */
	private NCRModuleLoader moduleLoader = null;

	/**
	 * The NCRServiceDiscovery instance for this NCRSystem instance
	 */
	private NCRServiceDiscovery serviceDiscovery = null;

	/**
	 * The properties that have been specified for this library.
	 */
	private Properties props;

	/**
	 * An instance of Object that is used for interthread synchronization.
	 */
	private Object lock = new Object();


	/**
	 * Gets the NCRSystemInstance NCRSystem module.
	 * 
	 * @return The System instance of the NCRSystem class.
	 */
	public synchronized static  NCRSystem getNCRSystem() {
		// initialize runs before the instance is returned, so callers never get it without its
		// properties loaded.
		if (gNCRSystem == null) {
			gNCRSystem = new NCRSystem();
			gNCRSystem.initialize();
		}

		return (gNCRSystem);
	}


	/**
	 * Gets the shared NCRSystemTrace instance, creating and initializing it on
	 * first use.
	 * 
	 * @return The shared NCRSystemTrace instance.
	 */
	public synchronized static  NCRSystemTrace getNCRSystemTrace() {
		// Created only once. If initialization fails, the instance keeps a zero mask and no
		// output, so every trace call does nothing. NCRSystemTrace also ignores later initialize
		// calls.
		if (gSysTrace == null) {
			gSysTrace = new NCRSystemTrace();
			try {
				gSysTrace.initialize("NCRRetailCommonJava", NCRSystem.LIBRARY_PROPERTIES_FILE);
			} catch (Exception e) {
				// we failed once, don't try again.
			}
		}

		return (gSysTrace);
	}

	/**
	 * @param nDirectory
	 *            the identifier for the directory to be retrieved
	 * @return the path to the identified directory
	 * @throws IllegalArgumentException
	 *             in case of a wrong argument
	 */
	public synchronized static String getNCRSystemDirectory(int nDirectory)	throws IllegalArgumentException {
		String s = null;

		// The root is cached once found. If the property is missing it stays null, the lookup
		// repeats on every call, and null is returned. getNCRSystem is called under the same class
		// monitor, which Java lets the thread re-enter.
		if (gsNCRSystemRootDir == null) {
			gsNCRSystemRootDir = NCRSystem.getNCRSystem().getLibraryProperties().getProperty(
					PROPERTY_NAME_SYSTEM_PATH_ROOT);
		}

		if (gsNCRSystemRootDir != null) {
			// An nDirectory outside DIR_ROOT to DIR_DIAG returns null rather than throwing. A root
			// of R gives R, separator, "config" for DIR_CONFIG.
			switch (nDirectory) {
			case NCRSystem.DIR_ROOT:
				s = gsNCRSystemRootDir;
				break;
			case NCRSystem.DIR_CONFIG:
				s = gsNCRSystemRootDir + File.separator + "config";
				break;
			case NCRSystem.DIR_DIAG:
				s = gsNCRSystemRootDir + File.separator + "diag";
				break;
			}
		}
		return (s);
	}

	/**
	 * Maps a key to a value.
	 * 
	 * @param mapping
	 *            a 2-dimensional array of key-value data pairs
	 * @param key
	 *            the key that is to be mapped to the value
	 * @return the value corresponding to key if found in the mapping array,
	 *         otherwise the first value in the array
	 * @throws IllegalArgumentException
	 *             if mapping is null or empty
	 */
	public static Object mapObjToObj(Object[][] mapping, Object key)
			throws IllegalArgumentException {
		// Row 0 is the default: its value is returned when no other row matches, and its key is
		// never compared. Example: {{"?",d},{"a",1}} maps "a" to 1 and "b" to d. A null row or
		// null key in row 1 or later throws NullPointerException.
		if (mapping == null || mapping.length < 1) {
			throw new IllegalArgumentException("Invalid parameter");
		}

		for (int i = 1; i < mapping.length; i++) {
			if (mapping[i][0].equals(key)) {
				return (mapping[i][1]);
			}
		}

		return (mapping[0][1]);
	}

	// private constructor to enforce singleton
	private NCRSystem() {
	}

	// Loads the library properties
	private void initialize() {
		this.props = new Properties();
		
		// Loaded through the system class loader, so the file must be on the classpath. A missing
		// file or a read error leaves props empty, and every getProperty then returns null.
		InputStream s = ClassLoader.getSystemResourceAsStream(LIBRARY_PROPERTIES_FILE);
		if( s != null)
		{
			InputStream in = new BufferedInputStream( s );
			if (in != null) {
				try {
					this.props.load(in);
				} catch (IOException ioe) {
				}
				try {
					in.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	/**
	 * Gets the NCRModuleLoader instance for this NCRSystem.
	 * 
	 * @return The NCRModuleLoader instance for this NCRSystem.
	 */
	public NCRModuleLoader getModuleLoader() {
		NCRModuleLoader moduleLoader = null;

		synchronized (this.lock) {
			// Created lazily on first request. The field is copied into a local under lock before
			// it is returned.
			if (this.moduleLoader == null) {
				this.moduleLoader = new NCRModuleLoader();
				this.moduleLoader.initialize();
			}

			moduleLoader = this.moduleLoader;
		}

		return (moduleLoader);
	}

	/**
	 * Gets the NCRServiceDiscovery instance for this NCRSystem
	 * 
	 * @return the NCRServiceDiscovery instance for this NCRSystem
	 */
	public NCRServiceDiscovery getServiceDiscovery() {
		NCRServiceDiscovery serviceDiscovery = null;

		synchronized (this.lock) {
			if (this.serviceDiscovery == null) {
				this.serviceDiscovery = new NCRServiceDiscovery();
				// A failed initialize is ignored. The instance is kept and returned, and
				// initialize is not tried again.
				try {
					this.serviceDiscovery.initialize();
				} catch (NCRSDException e) {
					// ignored
				}
			}

			serviceDiscovery = this.serviceDiscovery;
		}

		return (serviceDiscovery);
	}

	/**
	 * Gets the library properties list that contains the properties that have
	 * been specified for this library. The properties in the list are accessed
	 * by using the getProperty method.
	 * 
	 * @return the library properties list that contains the properties that have
	 *         been specified for this library.
	 * @see java.util.Properties#getProperty(String)
	 */
	public Properties getLibraryProperties() {
		return (this.props);
	}

	/**
	 * Determines whether an instance of the NCRServiceDiscovery class has been
	 * created for this component.
	 * 
	 * @return true if an instance of the NCRServiceDiscovery class has been
	 *         created for this component; otherwise, false.
	 */
	public boolean serviceDiscoveryInstanceExists() {
		// Lets callers check for the instance without creating it, as getServiceDiscovery would.
		boolean exists;

		synchronized (this.lock) {
			exists = (this.serviceDiscovery != null);
		}

		return (exists);
	}


	/**
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() {
		// This terminates the static trace shared by every class, not only this instance's.
		if (this.serviceDiscovery != null) {
			this.serviceDiscovery.terminate();
			this.serviceDiscovery = null;
		}

		// terminate tracing
		gSysTrace.terminate();
	}

}
