package com.norsarel.retail.synch;

import java.util.Vector;

/**
 * The NCRWaitMany class is used to wait for multiple events. The
 * addSynchObject method can be used to add ANCRSynch objects to wait on. The
 * waitOnList method waits either for any at one ANCRSynch object to be
 * signalled or a time out.
 */
public class NCRWaitMany extends NCRWaitObject
{

	/**
	 * Infinite time out.
	 */
	public static final int INFINITE = -1;

	/**
	 * Time out value that indicates no object was signalled.
	 */
	public static final int TIMEOUT = -1;

	/**
	 * List of the ANCRSynch objects to wait on.
	 */
	protected Vector waiters = new Vector();

	/**
	 * Creates an NCRWaitMany object.
	 */
	public NCRWaitMany()
	{
	}

	// ------------------------------------------------------------------------------

	/**
	 * Creates an NCRWaitMany object and initializes the array of waiters with
	 * the given array.
	 * 
	 * @param waiters  Array of ANCRSynch objects that are to be added to the
	 *           list of objects to wait on.
	 */
	public NCRWaitMany(ANCRSynch[] waiters)
	{
		// References are kept in array order, which fixes the indices waitOnList returns.
		for (int i=0 ; i<waiters.length ; i++)
		{
			this.waiters.addElement(waiters[i]);
		}
	}

	// ------------------------------------------------------------------------------

	/**
	 * Adds the object given to the list of ANCRSynch object to wait on.
	 * 
	 * @param waiter  ANCRSynch object to add to the vector of objects to wait
	 *           on.
	 */
	public synchronized void addSynchObject(ANCRSynch waiter)
	{
		waiters.addElement(waiter);
	}

	// ------------------------------------------------------------------------------

	/**
	 * Adds the given array of ANCRSynch objects to the vector of objects to
	 * wait on.
	 * 
	 * @param waiters  Array of ANCRSynch objects to add to the vector of
	 *           objects to wait on.
	 */
	public synchronized void addSynchObject(ANCRSynch[] waiters)
	{
		for (int i=0 ; i<waiters.length ; i++)
		{
			this.waiters.addElement(waiters[i]);
		}
	}

	// ------------------------------------------------------------------------------

	/**
	 * Removes the ANCRSynch object from the vector of objects to wait on. If
	 * the object does not exist in the vector, then this method has no effect.
	 * 
	 * @param waiter  ANCRSynch object to be removed from the vector.
	 */
	public synchronized void removeSynchObject(ANCRSynch waiter)
	{
		waiters.removeElement(waiter);
	}

	// ------------------------------------------------------------------------------

	/**
	 * Remove the array of ANCRSynch objects from the vector of objects to wait
	 * on. If any one of the objects in the array does not exist then those
	 * objects are ignored. This method does not forward on any exception.
	 * 
	 * @param waiters  Array of objects to be removed.
	 */
	public synchronized void removeSynchObject(ANCRSynch[] waiters)
	{
		for (int i=0 ; i<waiters.length ; i++)
		{
			this.waiters.removeElement(waiters[i]);
		}
	}

	// ------------------------------------------------------------------------------

	/**
	 * Waits on the input list of ANCRSynch objects. The wait will return when
	 * either any one of the ANCRSynch objects in the list becomes signalled or
	 * a time out occurs. The action of each of the ANCRSynch objects is
	 * performed. The list of ANCRSynch objects remains unchanged on return
	 * from a wait.
	 * 
	 * @param lTimeOut  Maximum amount of time to wait for.
	 * 
	 * @return  Index into the array of ANCRSynch objects of the object that was
	 *          signalled or NCRWaitMany.TIMEOUT if a time out occurred.
	 */
	public synchronized int waitOnList(long lTimeOut)
	{
		/* are we going to block? */
		boolean bBlock = true;
		// A zero time out makes one pass without registering or blocking and returns TIMEOUT if
		// nothing is signalled.
		if (lTimeOut == 0)
		{
			/* do not want to block */
			bBlock = false;
		}

		/* make one pass through all known objects to see who is signalled */
		int nSignalledIndex;
		for (nSignalledIndex=0 ; nSignalledIndex<waiters.size() ; nSignalledIndex++)
		{
			ANCRSynch waiter = (ANCRSynch) waiters.elementAt(nSignalledIndex);
			// Registration happens under the same monitor, so a signal cannot come between finding
			// the object unsignalled and adding this to its notification list.
			synchronized (waiter)
			{
				/*
				 * Need to check the signal state of the object in a synch block to insure
				 * we cannot interfere with the signalling of the object
				 */
				if (waiter.isSignaled())
				{
					/* call the action after wait to perform any synch claiming */
					waiter.actionAfterWaitOnList();
					/* unregister from the earlier objects we registered with on this pass */
					for (int i=0 ; bBlock && i<nSignalledIndex ; i++)
					{
						((ANCRSynch) waiters.elementAt(i)).removeNotify(this);
					}
					// The first signalled object in list order wins; later objects are not
					// checked.
					return nSignalledIndex;
				}
				else if (bBlock)
				{
					/* still not ready, register for notification if we are supposed to block */
					((ANCRSynch) waiters.elementAt(nSignalledIndex)).addNotify(this);
				}
			}
		}

		/* do not want to block? */
		if (bBlock)
		{
			// Cleared before waiting so an object left from an earlier call is not taken as this
			// call's result.
			clearSignalledObject();
		}
		else
		{
			return TIMEOUT;
		}

		/* wait for the event to be signalled or a time out to occur */
		long lStartTime = 0;
		// TIMEOUT and INFINITE share the value -1; here TIMEOUT means no listed object was found.
		int nFound = TIMEOUT;
		while (true)
		{
			/* wait on this object */
			try
			{
				if (lTimeOut == INFINITE)
				{
					// A signalling thread needs this object's monitor to set the signalled object,
					// which it only gets while this thread is inside wait().
					wait();
				}
				else
				{
					lStartTime = System.currentTimeMillis();
					wait(lTimeOut);

				}
			}
			catch (InterruptedException ex)
			{
				// do nothing, assume we were notified and go around again to
				// check
			}

			/*
			 * One of the synch objects should now be signalled. Check to see that it is
			 * in our list, then return the index
			 */
			ANCRSynch waiter = (ANCRSynch) getSignalledObject();
			if (waiter != null)
			{
				// An object no longer in the list gives -1, equal to TIMEOUT, so waiting
				// continues; so does one that another thread took before this thread woke.
				nFound = waiters.indexOf(waiter);
				if (waiter.actionAfterWaitOnList() && nFound != TIMEOUT)
				{
					break;
				}
			}

			/* not ready, need to recalculate the time out? */
			if (lTimeOut != INFINITE)
			{
				/* have we timed out? */
				long lElapsed = System.currentTimeMillis() - lStartTime;
				if (lElapsed >= lTimeOut)
				{
					nFound = TIMEOUT;
					break;
				}
				// A wakeup with no listed signal waits only the time that is left, as in
				// NCREvent.waitEvent.
				lTimeOut -= lElapsed;
			}
		}

		/* done waiting, unregister for the wait objects */
		for (nSignalledIndex=0 ; nSignalledIndex<waiters.size() ; nSignalledIndex++)
		{
			/* remove ourselves from the waiters notification list */
			((ANCRSynch) waiters.elementAt(nSignalledIndex)).removeNotify(this);
		}

		return nFound;
	}
}

/**
 * Class diagram:
 * 
 * +----java.lang.Object | +----NCRWaitObject | +----NCRWaitMany
 */
