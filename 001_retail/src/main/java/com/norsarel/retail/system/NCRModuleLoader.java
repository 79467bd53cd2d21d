package com.norsarel.retail.system;

import java.util.HashMap;

/**
 * Shares factories by class name and factory id. It creates them on demand and drops them once
 * their last interface is freed. All map changes happen under lock.
 */
public class NCRModuleLoader {
	
	// class constants
	private static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
	private static final String gsClassName = "NCRModuleLoader";
	
	// variables
	private HashMap loadedModules;
	private Object lock;

	NCRModuleLoader() {
		this.loadedModules = new HashMap();
		this.lock = new Object();
	}

	void initialize() {
		final String FN = "initialize";
		gSysTrace.trace(NCRSystemTrace.TM_ENTRY, gsClassName, FN);

		// Place initialization tasks that need to be
		// done at the beginning here

		gSysTrace.trace(NCRSystemTrace.TM_EXIT, gsClassName, FN);
	}

	public Object loadModule(String sClassName, String sFactoryID,
			Class Interface, int nInterface)
			throws NCRModuleLoaderException
	{
		final String FN = "loadModule";
		gSysTrace.trace(NCRSystemTrace.TM_ENTRY, gsClassName, FN);
		if (gSysTrace.isTraceMaskActive(NCRSystemTrace.TM_TRACE)) {
			gSysTrace.trace(NCRSystemTrace.TM_TRACE,
					gsClassName, FN, "sClassName = " + sClassName);
			gSysTrace.trace(NCRSystemTrace.TM_TRACE,
					gsClassName, FN, "sFactoryID = " + sFactoryID);
			gSysTrace.trace(NCRSystemTrace.TM_TRACE,
					gsClassName, FN, "Interface = " + Interface);
			gSysTrace.trace(NCRSystemTrace.TM_TRACE,
					gsClassName, FN, "nInterface = " + nInterface);
		}

		Object obj = null;

		// sClassName and Interface must not be null
		if ((sClassName == null) || (Interface == null)) {
			throw new NCRModuleLoaderException(NCRModuleLoaderException.STATUS_INVALID_PARAMETER);
		}

		// a null factory id is treated as an empty one
		if (sFactoryID == null) {
			sFactoryID = "";
		}

		// The lock covers both lookup and interface creation, so unloadModule cannot discard the
		// factory in between. getFactory re-enters the same monitor.
		synchronized(this.lock) {
			NCRMLFactoryInfo fInfo = this.getFactory(sClassName, sFactoryID);

			// A null result is reported as STATUS_UNABLE_TO_CREATE_INTERFACE, and the factory
			// stays cached.
			obj = fInfo.getInterface(Interface, nInterface);
			if (obj == null) {
				throw new NCRModuleLoaderException(NCRModuleLoaderException.STATUS_UNABLE_TO_CREATE_INTERFACE);
			}
		}

		if (gSysTrace.isTraceMaskActive(NCRSystemTrace.TM_EXIT)) {
			gSysTrace.trace(NCRSystemTrace.TM_EXIT, gsClassName, FN, "obj = " + obj);
		}
		return(obj);
	}

	/**
	 * A null sFactoryID is taken as an empty one, as in loadModule. An unknown class or factory is
	 * only traced, never thrown.
	 */
	public void unloadModule(String sClassName, String sFactoryID, Object obj) {
		final String FN = "unloadModule";
		gSysTrace.trace(NCRSystemTrace.TM_ENTRY, gsClassName, FN);
		if (gSysTrace.isTraceMaskActive(NCRSystemTrace.TM_TRACE)) {
			gSysTrace.trace(NCRSystemTrace.TM_TRACE,
					gsClassName, FN, "sClassName = " + sClassName);
			gSysTrace.trace(NCRSystemTrace.TM_TRACE,
					gsClassName, FN, "sFactoryID = " + sFactoryID);
			gSysTrace.trace(NCRSystemTrace.TM_TRACE,
					gsClassName, FN, "obj = " + obj);
		}

		if (sFactoryID == null) {
			sFactoryID = "";
		}

		synchronized(this.lock) {
			NCRMLModuleInfo mInfo = (NCRMLModuleInfo)this.loadedModules.get(sClassName);
			if (mInfo != null) {
				NCRMLFactoryInfo fInfo = mInfo.getFactory(sFactoryID);
				if (fInfo != null) {
					// The interface is freed before the count is read. Freeing the last one
					// removes the factory, and if that was the module's last factory, the module
					// is removed too.
					fInfo.freeInterface(obj);

					if (fInfo.getInterfaceCount() == 0) {
						// the factory has no active interfaces -- delete the factory
						mInfo.destroyFactory(sFactoryID);

						if (mInfo.getFactoryCount() == 0) {
							// the module has no active factories -- delete the module
							this.loadedModules.remove(sClassName);
						}
					}
				} else {
					if (gSysTrace.isTraceMaskActive(NCRSystemTrace.TM_ERROR)) {
						gSysTrace.trace(NCRSystemTrace.TM_ERROR, gsClassName, FN,
								"The factory " + sFactoryID + " does not exist");
					}
				}
			} else {
				if (gSysTrace.isTraceMaskActive(NCRSystemTrace.TM_ERROR)) {
					gSysTrace.trace(NCRSystemTrace.TM_ERROR, gsClassName, FN,
							"The class " + sClassName + " is not loaded");
				}
			}
		}

		gSysTrace.trace(NCRSystemTrace.TM_EXIT, gsClassName, FN);
	}

	/**
	 * Returns the cached factory, or creates the module entry and the factory on first request. A
	 * failure removes the module entry if it holds no other factory, so the next call retries the class load.
	 */
	private NCRMLFactoryInfo getFactory(String sClassName, String sFactoryID)
			throws NCRModuleLoaderException
	{
		final String FN = "getFactory";
		gSysTrace.trace(NCRSystemTrace.TM_ENTRY, gsClassName, FN);
		if (gSysTrace.isTraceMaskActive(NCRSystemTrace.TM_TRACE)) {
			gSysTrace.trace(NCRSystemTrace.TM_TRACE,
					gsClassName, FN, "sClassName = " + sClassName);
			gSysTrace.trace(NCRSystemTrace.TM_TRACE,
					gsClassName, FN, "sFactoryID = " + sFactoryID);
		}

		NCRMLFactoryInfo fInfo = null;

		synchronized(this.lock) {
			NCRMLModuleInfo mInfo = (NCRMLModuleInfo)this.loadedModules.get(sClassName);

			if (mInfo == null) {
				mInfo = new NCRMLModuleInfo(sClassName);
				this.loadedModules.put(sClassName, mInfo);
			}

			fInfo = mInfo.getFactory(sFactoryID);

			if (fInfo == null) {
				try {
					fInfo = mInfo.createFactory(sFactoryID);
				} catch (ClassNotFoundException e) {
					if (mInfo.getFactoryCount() == 0) {
						this.loadedModules.remove(sClassName);
					}
					throw new NCRModuleLoaderException(NCRModuleLoaderException.STATUS_FACTORY_NOT_FOUND,
							e);
				} catch (Exception e) {
					if (mInfo.getFactoryCount() == 0) {
						this.loadedModules.remove(sClassName);
					}
					throw new NCRModuleLoaderException(NCRModuleLoaderException.STATUS_UNABLE_TO_CREATE_FACTORY,
							e);
				}
			}
		}

		if (gSysTrace.isTraceMaskActive(NCRSystemTrace.TM_EXIT)) {
			gSysTrace.trace(NCRSystemTrace.TM_EXIT, gsClassName, FN, "fInfo = " + fInfo);
		}
		return(fInfo);
	}
}
