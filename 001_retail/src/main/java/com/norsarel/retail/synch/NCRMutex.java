package com.norsarel.retail.synch;

/**
 * The NCRMutex class is a synchronize object synchronize access to resources
 * between multiple threads. The NCRMutex object is signalled when it is not
 * claimed. The NCRMutex object is recursive and therefore the same thread can
 * claim it without blocking.
 */
public class NCRMutex extends ANCRSynch
{

	/**
	 * Infinite time out.
	 */
	public static final int INFINITE = -1;

	/**
	 * Count of the number of times the object is owned by a thread.
	 */
	private int nCount;

	/**
	 * Current owner of the NCRMutex object.
	 */
	private Thread owningThread;

	/**
	 * Creates an unclaimed NCRMutex object.
	 */
	public NCRMutex()
	{
	}

	// ------------------------------------------------------------------------------

	/**
	 * Creates an NCRMutex object that can be created claimed or unclaimed.
	 * 
	 * @param bClaimed  Determines whether the NCRMutex object is claimed at
	 *           construction time.
	 */
	public NCRMutex(boolean bClaimed)
	{
		if (bClaimed)
		{
			// A mutex created claimed belongs to the constructing thread; only that thread can
			// release it.
			owningThread = Thread.currentThread();
			nCount = 1;
		}
	}

	// ------------------------------------------------------------------------------

	/**
	 * Gets the signalled state of the NCRMutex object. The NCRMutex object is
	 * signalled when it is not claimed.
	 * 
	 * @return  The signalled state of the object on return.
	 */
	@Override
	public boolean isSignaled()
	{
		// During its first pass NCRWaitMany reads this while holding the mutex's monitor, so the
		// free state cannot change before actionAfterWaitOnList claims it with claim(0).
		return nCount == 0;
	}

	// ------------------------------------------------------------------------------

	/**
	 * Action to perform when NCRWaitMany waits on the list and this synch is
	 * signalled or an explicity wait on this replies that it is signalled.
	 */
	protected boolean actionAfterWaitOnList()
	{
		/*
		 * This thread does not wait: on a first pass the mutex reported signalled
		 * under its monitor, but after a wait another thread may have claimed it first
		 */
		return claim(0); // true - the mutex is now claimed by the current Thread
	}

	// ------------------------------------------------------------------------------

	/**
	 * Claims the NCRMutex object. If the object is already claimed by another
	 * thread this method waits until it is released or the time out expires.
	 * 
	 * @param lTimeOut  Time out value in milliseconds if the NCRMutex
	 *           object is already claim by another thread. The value can be
	 *           positive integer or INFINITE.
	 * 
	 * @return  On return from the method false if the object was not claimed
	 *          within the given time out period or true if the object was
	 *          claimed.
	 */
	public synchronized boolean claim(long lTimeOut)
	{
		// nCount is tested first so owningThread, null while unclaimed, is never dereferenced
		// then.
		boolean bReturn = false;

		/* have we claimed this object yet? */
		if ((nCount == 0) || owningThread.equals(Thread.currentThread()))
		{
			/* first claim, record the claiming thread */
			if (nCount == 0)
			{
				owningThread = Thread.currentThread();
			}
			// Each claim by the owner adds one; the owner must release as many times before
			// another thread can claim, e.g. two claims need two releases.
			nCount++;
			bReturn = true;
		}
		else if (lTimeOut == 0)
		{
			/* we cannot claim the object immediately */
			return false;
		}
		else
		{
			/* wait for the event to be signalled or a time out to occur */
			long lStartTime = 0;
			while (true)
			{
				try
				{
					if (lTimeOut != INFINITE)
					{
						lStartTime = System.currentTimeMillis();
						wait(lTimeOut);
					}
					else
					{
						wait();
					}
				}
				catch (InterruptedException ex)
				{
					// do nothing, assume we were notified and go around again
				}

				/* do we need to recalculate the time out? */
				if (nCount > 0)
				{
					/* still not set, have we timed out? */
					/* check result as notify() does not guarantee we have the lock */
					if (lTimeOut != INFINITE)
					{
						// The time left shrinks by the time spent, as in NCREvent.waitEvent, so
						// the total wait stays near the given time out.
						long lElapsed = System.currentTimeMillis() - lStartTime;
						if (lElapsed >= lTimeOut)
						{
							return false;
						}
						lTimeOut -= lElapsed;
					}
				}
				else
				{
					break;
				}
			}

			// The loop is only left with nCount at 0, so this thread becomes sole owner with a
			// count of one.
			nCount = 1;
			owningThread = Thread.currentThread();

			bReturn = true;
		}
		return bReturn;
	}

	// ------------------------------------------------------------------------------

	/**
	 * Releases the NRMutex object. The object is only released if the current
	 * thread has released it the same number of times that is has claimed it.
	 */
	public synchronized void release()
	{

		/* must be claimed by current thread */
		if (nCount > 0 && owningThread.equals(Thread.currentThread()))
		{
			/* release one claim on this object */
			nCount--;
			if (nCount == 0)
			{
				// The owner is cleared and waiters woken only on the last release; earlier
				// releases wake no one.
				owningThread = null;
				notifyAll();
				notifyAllWaiters();
			}
		}
	}
}

/**
 * Class diagram:
 * 
 * +----java.lang.Object | +----ANCRSynch || +-----NCRMutex
 */
