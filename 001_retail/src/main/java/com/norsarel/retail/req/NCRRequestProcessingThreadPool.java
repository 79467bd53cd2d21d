package com.norsarel.retail.req;

import com.norsarel.retail.util.ANCRObjectPool;
import com.norsarel.retail.util.ANCRPoolObject;

import java.util.LinkedList;

/**
 * This class represents a pool of threads used for processing requests.
 */
public class NCRRequestProcessingThreadPool extends ANCRObjectPool
{	
/**
 * Constructor
 */
public NCRRequestProcessingThreadPool(int nMinSize)
{
	super(nMinSize);
}

/**
 * This method terminates the pool.
 */
public void terminate()
{
	disableGarbageCollection();
	emptyPool();
}

/**
 * Internal: This method is used to stop/clear all thread references.
 */
public void emptyPool()
{
	NCRRequestProcessingThread			currThread;
	LinkedList								removeList;
	
	// empty the inuse and the available queues, stopping any threads currently tied
	// up to these requests.
	removeList = new LinkedList();
	currThread = null;
	// Repeats until both lists are empty, so objects that move between lists while others are
	// stopped are still caught.
	while (llInUseObjs.size() > 0 || llAvailableObjs.size() > 0)
	{
		synchronized (llInUseObjs)
		{
			while (llInUseObjs.size() > 0)
			{
				currThread = (NCRRequestProcessingThread)llInUseObjs.removeFirst();
				// The pool link is cleared under the list lock. Stopping happens after the lock is
				// left, so neither list stays locked while threads stop.
				currThread.setPool(null);
				removeList.add(currThread);
			}
		}

		// now, go through and remove all threads
		while (removeList.size() > 0)
		{
			currThread = (NCRRequestProcessingThread)removeList.removeFirst();
			 currThread.stop();;
			 currThread = null;
		}
		synchronized (llAvailableObjs)
		{
			while (llAvailableObjs.size() > 0)
			{
				currThread = (NCRRequestProcessingThread)llAvailableObjs.removeFirst();
				currThread.setPool(null);
				removeList.add(currThread);
			}
		}
		
		// now, go through and remove all threads
		while (removeList.size() > 0)
		{
			currThread = (NCRRequestProcessingThread)removeList.removeFirst();
			currThread.stop();;
			currThread = null;
		}
	} 
}
	
/**
 * Internal: This method is called to create a new threaded resource.
 */
protected ANCRPoolObject createObject()
{
	// Each pooled object starts its own worker thread.
	return new NCRRequestProcessingThread(this);
}
}
