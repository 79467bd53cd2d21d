/*
 * Keeps, for one module class name, a table of factory records keyed by factory ID, each wrapping
 * a fresh instance of that class made by reflection. createFactory builds and stores a record,
 * getFactory looks one up, destroyFactory drops it and getFactoryCount reports how many remain.
 * Every map access holds the one private lock, so threads see a consistent table.
 */
package com.norsarel.retail.system;

import java.util.HashMap;

class NCRMLModuleInfo {

	// class constants
	private static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
	private static final String gsClassName = "NCRMLModuleInfo";
	
	// variables
	private String sClassName;
	/**
	 * Raw HashMap from factory ID to NCRMLFactoryInfo; it is not thread-safe on its own, hence the
	 * lock around each use.
	 */
	private HashMap loadedFactories;
	private Object lock;

	NCRMLModuleInfo(String sClassName) {
		this.sClassName = sClassName;
		this.loadedFactories = new HashMap();
		this.lock = new Object();
	}

	/**
	 * Each call creates a new instance through the class's public no-argument constructor and
	 * stores it under the record's factory ID, replacing any record already there. A load or
	 * instantiation failure is traced and rethrown unchanged, and the map is left as it was.
	 */
	NCRMLFactoryInfo createFactory(String sFactoryID) throws Exception {
		final String FN = "createFactory";
		gSysTrace.trace(NCRSystemTrace.TM_ENTRY, gsClassName, FN);
		if (gSysTrace.isTraceMaskActive(NCRSystemTrace.TM_TRACE)) {
			gSysTrace.trace(NCRSystemTrace.TM_TRACE, gsClassName, FN, "sFactoryID = " + sFactoryID);
		}

		NCRMLFactoryInfo info = null;

		synchronized(this.lock) {
			try {
				INCRLoadableModuleFactory factory = (INCRLoadableModuleFactory)Class.forName(this.sClassName).newInstance();

				info = new NCRMLFactoryInfo(sFactoryID, factory);
				this.loadedFactories.put(info.getFactoryID(), info);
			} catch (Exception e) {
				if (gSysTrace.isTraceMaskActive(NCRSystemTrace.TM_ERROR)) {
					gSysTrace.trace(NCRSystemTrace.TM_ERROR, gsClassName, FN,
							"Could not create factory, class = " + this.sClassName);
				}
				throw e;
			}
		}

		if (gSysTrace.isTraceMaskActive(NCRSystemTrace.TM_EXIT)) {
			gSysTrace.trace(NCRSystemTrace.TM_EXIT, gsClassName, FN, "factory info = " + info);
		}
		return(info);
	}

	void destroyFactory(String sFactoryID) {
		final String FN = "destroyFactory";
		gSysTrace.trace(NCRSystemTrace.TM_ENTRY, gsClassName, FN);
		if (gSysTrace.isTraceMaskActive(NCRSystemTrace.TM_TRACE)) {
			gSysTrace.trace(NCRSystemTrace.TM_TRACE, gsClassName, FN, "sFactoryID = " + sFactoryID);
		}

		synchronized(this.lock) {
			// Removing an ID that is not present changes nothing.
			this.loadedFactories.remove(sFactoryID);
		}

		gSysTrace.trace(NCRSystemTrace.TM_EXIT, gsClassName, FN);
	}

	NCRMLFactoryInfo getFactory(String sFactoryID) {
		final String FN = "getFactory";
		gSysTrace.trace(NCRSystemTrace.TM_ENTRY, gsClassName, FN);
		if (gSysTrace.isTraceMaskActive(NCRSystemTrace.TM_TRACE)) {
			gSysTrace.trace(NCRSystemTrace.TM_TRACE, gsClassName, FN, "sFactoryID = " + sFactoryID);
		}

		NCRMLFactoryInfo info = null;

		synchronized(this.lock) {
			info = (NCRMLFactoryInfo)this.loadedFactories.get(sFactoryID);
		}

		if (gSysTrace.isTraceMaskActive(NCRSystemTrace.TM_EXIT)) {
			gSysTrace.trace(NCRSystemTrace.TM_EXIT, gsClassName, FN, "factory info = " + info);
		}
		return(info);
	}


	int getFactoryCount() {
		int nCount;

		synchronized(this.lock) {
			nCount = this.loadedFactories.size();
		}

		return(nCount);
	}
}
