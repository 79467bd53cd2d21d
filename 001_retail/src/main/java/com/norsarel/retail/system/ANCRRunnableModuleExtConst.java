package com.norsarel.retail.system;

/**
 * Run state constants for ANCRRunnableModuleExt.
 */
public abstract class ANCRRunnableModuleExtConst
{

	/**
	 * Constant to indicate module is unusable - the init method needs to be
	 * called
	 */
	public static final int STATE_UNINIT = 0;
	/**
	 * Constant to indicate that the module is stopped - the start method can be
	 * used to start the module
	 */
	public static final int STATE_STOPPED = 1;
	/**
	 * Constant to indicate that the module is starting and should be ready to
	 * run shortly
	 */
	public static final int STATE_STARTING = 2;
	/**
	 * Constant to indicate that the module is running - stop() should be used
	 * to stop the module
	 */
	public static final int STATE_RUNNING = 3;

}
