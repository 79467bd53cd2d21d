package com.norsarel.retail.system;

/**
 * Listener for state changes of runnable modules.
 */
public interface INCRRunnableModuleExtListener
{
	/**
	 * This method is called when a runnable state changes.  The listener can remove
	 * itself from the event source by calling removeListener().
	 */
	public abstract void runnableStateChange(int nID, int nRunState);
}
