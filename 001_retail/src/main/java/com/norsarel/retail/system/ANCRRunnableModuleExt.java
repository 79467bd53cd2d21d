package com.norsarel.retail.system;

import com.norsarel.retail.util.ANCRWorkerThread;

/**
 * Base class for runnable modules.
 */
public abstract class ANCRRunnableModuleExt extends ANCRWorkerThread
{

	// Current state of the module
	int nRunState;
	// ID of the module (used by the module owner)
	int nID;
	// Current run level of module
	int nRunLevel;
	// Listener to be informed of state changes
	INCRRunnableModuleExtListener Listener;
	// A parameter string of data pased to the module at initialization
	String sParameters;

	/**
	 * initializes the needed values
	 */
	public ANCRRunnableModuleExt()
	{
		nRunState = ANCRRunnableModuleExtConst.STATE_UNINIT;
		nID = 0;
		nRunLevel = 0;
		Listener = null;
		sParameters = null;
	}

	/**
	 * Starts the current module if it is in a startable state
	 */
	public synchronized void start()
	{
		// The module can be started if we are stopped or uninitialized
		if ((nRunState == ANCRRunnableModuleExtConst.STATE_STOPPED)
		|| (nRunState == ANCRRunnableModuleExtConst.STATE_UNINIT))
		{
			// The state moves to STARTING before the thread starts, so the listener sees STARTING
			// first and a second start() is ignored.
			setState(ANCRRunnableModuleExtConst.STATE_STARTING);
			super.start();
		}
	}

	/**
	 * Stops the module if it is uninitialized, starting or running
	 */
	public synchronized void stop()
	{
		// We can stop a module that is uninitialized, a module that was told
		// to start but is not yet running, or a module that has already told
		// the listener that it is running
		if ((nRunState == ANCRRunnableModuleExtConst.STATE_UNINIT)
		|| (nRunState == ANCRRunnableModuleExtConst.STATE_STARTING)
		|| (nRunState == ANCRRunnableModuleExtConst.STATE_RUNNING))
		{
			// STOPPED is set only after this call returns; start() afterwards is accepted only
			// from STOPPED or UNINIT.
			super.stop(15000);

			// force the change event to be sent to the listener
			setState(ANCRRunnableModuleExtConst.STATE_STOPPED);
		}
	}

	/**
	 * Initializes the runnable module. This method can be called at any time
	 * the module is in the initial or stopped state.
	 * @param nID			ID of the module (used by module owners)
	 * @param nRunLevel		Level associated with this module
	 * @param sParameters	Parameter data associated with the module
	 */
	public synchronized boolean init(int nID, int nRunLevel, String sParameters)
	{
		boolean bReturn = false;
		/*
		 * Modules can only be initialized in the initial state or the stopped state
		 */
		if ((nRunState == ANCRRunnableModuleExtConst.STATE_UNINIT)
		|| (nRunState == ANCRRunnableModuleExtConst.STATE_STOPPED))
		{
			// Store the data supplied in the object
			this.sParameters = sParameters;
			this.nRunLevel = nRunLevel;
			this.nID = nID;
			// Set the thread name to something meaningful
			setName(this.toString() + "-" + this.nID + "-" + this.nRunLevel);
			// From UNINIT the module moves to STOPPED and tells the listener; re-initializing a
			// stopped module changes only its data and name.
			if (nRunState == ANCRRunnableModuleExtConst.STATE_UNINIT)
			{
				setState(ANCRRunnableModuleExtConst.STATE_STOPPED);
			}
			bReturn = true;
		}
		return bReturn;
	}

	/**
	 * Returns the current state of the module
	 */
	public int getState()
	{
		return nRunState;
	}

	/**
	 * Returns the ID of the module
	 */
	public int getID()
	{
		return nID;
	}

	/**
	 * Associates a listener with the current module
	 */
	public synchronized boolean addListener(INCRRunnableModuleExtListener listener)
	{
		boolean bReturn = false;

		// Only allow the listener to be set if none has been provided yet
		if (Listener == null)
		{
			// A second, different listener is refused with false until the current one is removed;
			// adding the same one again succeeds.
			Listener = listener;
			bReturn = true;
		}
		// Allow the listener to be set if it matches the provided one
		else if (Listener == listener)
		{
			bReturn = true;
		}
		return bReturn;
	}

	/**
	 * Removes a listener from the current one if it matches the supplied one
	 */
	public synchronized boolean removeListener(INCRRunnableModuleExtListener listener)
	{
		boolean bReturn = false;
		// Remove the listener if they are trying to match
		// the existing one
		if (Listener == listener)
		{
			Listener = null;
			bReturn = true;
		}
		return bReturn;
	}

	/**
	 * Changes the state of the module
	 */
	public synchronized boolean setState(int nState)
	{
		// Only values from STATE_UNINIT to STATE_RUNNING that differ from the current state are
		// stored; a repeated state neither stores nor notifies. The listener runs while this
		// module's lock is held.
		boolean bReturn = false;
		// Check if the state is actually changing and it is a valid state value
		if ((nState != nRunState)
		&& (nState >= ANCRRunnableModuleExtConst.STATE_UNINIT)
		&& (nState <= ANCRRunnableModuleExtConst.STATE_RUNNING))
		{
			// Store the new state value
			nRunState = nState;
			// If we have a listener
			if (Listener != null)
			{
				// Tell the listener that the state changed
				Listener.runnableStateChange(nID, nRunState);
			}
			bReturn = true;
		}
		return bReturn;
	}
}
