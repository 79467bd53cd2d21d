package com.norsarel.retail.synch;

import java.util.Vector;

/**
 * The ANCRSynch class is an abstract class that is used to synchronized access
 * to a resource between multiple threads.
 */
public abstract class ANCRSynch
{

	/**
	 * Infinite time out.
	 */
	public static final int INFINITE = -1;

	/**
	 * Vector of NCRWaitObject objects that are to be notified when this
	 * synchronize object is signalled.
	 */
	protected Vector notifyList = new Vector();

	/**
	 * Constructs an NCRSynch object.
	 */
	public ANCRSynch()
	{
	}

	/**
	 * Adds an NCRWaitObject object to the notification list. Subclasses notify
	 * the waiters in the notification list when they are signalled.
	 * 
	 * @param notify  NCRWaitObject to add to the notification list of objects.
	 */
	public void addNotify(NCRWaitObject notify)
	{
		// The list lock guards only membership of the Vector; notifyAllWaiters releases it before
		// taking any waiter's monitor.
		synchronized (notifyList)
		{
			notifyList.addElement(notify);
		}
	}

	/**
	 * Removes an NCRWaitObject object from the notification list.
	 * 
	 * @param notify  NCRWaitObject to remove from the vector of notification
	 *           objects.
	 */
	public void removeNotify(NCRWaitObject notify)
	{
		synchronized (notifyList)
		{
			notifyList.removeElement(notify);
		}
	}

	/**
	 * Gets the signal state for the ANCRSynch object. Subclasses must
	 * implement this method.
	 */
	public abstract boolean isSignaled();

	/**
	 * Notifies all waiters in the notification vector that this synch object
	 * is signalled.
	 */
	protected void notifyAllWaiters()
	{
		NCRWaitObject[] notifyArray;

		/* get a copy of the notification list */
		synchronized (notifyList)
		{
			// The list is copied under its lock and the copy is notified outside it, so a waiter
			// can add or remove itself during notification without waiting on the list lock.
			notifyArray = new NCRWaitObject[notifyList.size()];
			notifyList.copyInto(notifyArray);
		}

		/* notify each NCRWaitObject object that this synch is signalled */
		for (int i=0 ; i<notifyArray.length ; i++)
		{
			synchronized (notifyArray[i])
			{
				// notifyAll needs the waiter's monitor. The signalled object is set first so the
				// woken thread can find it; a later signal overwrites one that was not yet read.
				notifyArray[i].setSignalledObject(this);
				notifyArray[i].notifyAll();
			}
		}

	}

	/**
	 * Action to perform when NCRWaitMany.waitOnList() waits on the list and
	 * this synch is signalled or an explicity wait on this replies that it is
	 * signalled. Subclasses can override this method to perform a specific
	 * action. The default implementation is to do nothing.
	 * 
	 * @return  false if another thread took the object before the action could,
	 *          so the wait has not got it; true otherwise.
	 */
	protected boolean actionAfterWaitOnList()
	{
		// do nothing
		return true;
	}
}

/**
 * Class diagram:
 * 
 * +----java.lang.Object | +-----ANCRSynch || +-----NCREvent +-----NCRMutex
 */
