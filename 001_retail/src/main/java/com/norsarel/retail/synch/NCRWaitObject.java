package com.norsarel.retail.synch;

/**
 * This class is simply used to be an object to wait on. There is nothing
 * special about it except that the waitXXX() and notifyXXX() methods must be
 * synchronized on.
 */
public class NCRWaitObject
{

	/**
	 * Object that has been signalled.
	 */
	protected Object oSignalledObject;

	/**
	 * Sets the signalled object. This should be called before the notify() or
	 * notifyAll() call to wake-up a waiting thread.
	 * 
	 * @param oSignalledObject Set the signalled object to this object.
	 */
	public synchronized void setSignalledObject(Object oSignalledObject)
	{
		// ANCRSynch.notifyAllWaiters calls this while already holding this object's monitor, just
		// before notifyAll.
		this.oSignalledObject = oSignalledObject;
	}

	/**
	 * Gets the signalled object.
	 */
	public Object getSignalledObject()
	{
		return oSignalledObject;
	}

	/**
	 * Clears the signalled object. This should be called before the a wait() is called
	 * to make sure that the old signalled object is not set.
	 */
	public synchronized void clearSignalledObject()
	{
		// Null means nothing signalled; NCRWaitMany skips a null result and keeps waiting.
		oSignalledObject = null;
	}
	
}
