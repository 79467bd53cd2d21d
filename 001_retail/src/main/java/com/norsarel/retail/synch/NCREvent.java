package com.norsarel.retail.synch;

/**
 * The NCREvent class is a synchronize object synchronize access to resources
 * between multiple threads. When this event is set it is signalled. All other
 * calls check to see whether the event is set and return if it is; otherwise
 * the wait methods block until the event is set or a time out occurs. All the
 * wait for event methods on objects in this class are counting.
 */
public class NCREvent extends ANCRSynch
{

	/**
	 * Infinite time out.
	 */
	public static final int INFINITE = -1;

	/**
	 * Indicates whether the event is signalled.
	 */
	private volatile boolean bSet;

	/**
	 * Creates a reset NCREvent object.
	 */
	public NCREvent()
	{
	}

	// ------------------------------------------------------------------------------

	/**
	 * Creates an NCREvent object in either a reset or set state.
	 * 
	 * @param bSet  Indicates whether the created event is signalled.
	 */
	public NCREvent(boolean bSet)
	{
		// An event created set starts signalled, so waits return at once until resetEvent is
		// called.
		this.bSet = bSet;
	}

	// ------------------------------------------------------------------------------

	/**
	 * Gets the signalled state of the event. The event is signalled when it is
	 * set. All threads waiting on the event are unblocked.
	 * 
	 * @return  The signalled state of this event.
	 */
	@Override
	public boolean isSignaled()
	{
		return bSet;
	}

	// ------------------------------------------------------------------------------

	/**
	 * Resets the event so that it is not signalled. All threads waiting on this
	 * event continue with their waits. This does not awake any threads
	 * blocked.
	 */
	public synchronized void resetEvent()
	{
		bSet = false;
	}

	// ------------------------------------------------------------------------------

	/**
	 * Sets the event so that it is signalled. All threads waiting on this event
	 * become ready.
	 */
	public synchronized void setEvent()
	{
		// Only the change from reset to set wakes anyone; calling setEvent on an event already set
		// notifies neither direct waiters nor NCRWaitMany lists.
		if (!bSet)
		{
			bSet = true;
			notifyAll();
			notifyAllWaiters();
		}
	}

	// ------------------------------------------------------------------------------

	/**
	 * Waits for the event to be set or a time out to occur. If the event is
	 * set on entry the time out value is ignored. If the event is reset the
	 * event is not signalled until the setEvent method is called or a time out
	 * occurs if the time out is not infinite.
	 * 
	 * @param lTimeOut  Time out value in milliseconds if the event is reset.
	 *           The value can be positive integer or NCREvent.INFINITE. If it
	 *           is infinite this method only returns when the event is set.
	 * 
	 * @return  For a time out value of NCREvent.INFINITE on return the
	 *          signalled state of the event can be check. For a positive
	 *          integer output value, false is returned if the event is not set
	 *          within the time out.
	 */
	public synchronized boolean waitEvent(long lTimeOut)
	{
		boolean bReturn = true;
		long lStartTime = 0; // deal with compiler complaint only

		// A zero time out polls: it returns the current state without waiting.
		if (lTimeOut == 0)
		{
			/* return the current event state to the user */
			return bSet;
		}

		// The loop re-tests bSet, so a wakeup without a set, including a swallowed interrupt, goes
		// back to waiting.
		while (!bSet)
		{
			try
			{
				if (lTimeOut == INFINITE)
				{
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

			/* do we need to recalculate the time out? */
			if (!bSet && lTimeOut != INFINITE)
			{
				/* still not set, recalc time out using a counting interface */
				long lElapsed = System.currentTimeMillis() - lStartTime;

				/* have we timed out? */
				if (lElapsed >= lTimeOut)
				{
					/* yes, return to the caller */
					bReturn = false;
					break;
				}
				// Only the remaining time is waited on the next pass; e.g. a 1000 ms time out
				// woken after 300 ms without a set waits 700 ms more.
				lTimeOut -= lElapsed;
			}
		}

		// For INFINITE this is always true, since the loop is only left once the event is set.
		return bReturn;
	}
}

/**
 * Class diagram:
 * 
 * +----java.lang.Object | +----ANCRSynch || +-----NCREvent
 */
