package com.norsarel.retail.util;

/**
 * This class is internal to the package. It should not be used
 * outside the package.
 */
public class NCRProcessInfo {

	private NCRProcessInfo() {
		// Hide Default Constructor
	}

	static {
		String dataModel = System.getProperty("sun.arch.data.model");
		
		boolean is64bitjvm = false;
		// This property can be absent on some JVMs, so fall back to os.arch.
		if (dataModel == null) {
			// may not work for IA64
			if ((System.getProperty("os.arch").indexOf("64")) >= 0)
				is64bitjvm = true;
		} else if (dataModel.equals("64")) {
			is64bitjvm = true;
		}
		// The native library must match the JVM's bitness; if loading fails, this class cannot
		// initialize.
		if (is64bitjvm) {
			System.loadLibrary("RetailCommonJavaJni64");
		} else {
			System.loadLibrary("RetailCommonJavaJni");
		}
	}

	private native static int nativeGetCurrentProcessId();

	public static int getCurrentProcessId() {
		return nativeGetCurrentProcessId();
	}
}
