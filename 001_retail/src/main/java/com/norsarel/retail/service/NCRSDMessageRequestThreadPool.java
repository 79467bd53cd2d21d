package com.norsarel.retail.service;

import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.ANCRObjectPool;
import com.norsarel.retail.util.ANCRPoolObject;

import java.util.LinkedList;

/**
 * A pool of request threads, each with its own worker thread. It is emptied by stopping every
 * thread, whether it is in use or available.
 */
public class NCRSDMessageRequestThreadPool extends ANCRObjectPool
{
	//-------------------------------------------------------------------------------------------
    //    class data
    //-------------------------------------------------------------------------------------------
    
    // The system trace object
    protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();

    // The class name, used in tracing
    private static final String gsClassName = "NCRSDMessageRequestThreadPool";

    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestThreadPool::NCRSDMessageRequestThreadPool() - Constructor
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Basic constructor.
	 */
	public NCRSDMessageRequestThreadPool()
	{
	    super(1);

	    // Add a garbage collector to this pool
	    enableGarbageCollection(150000, 300000);
	}

    //-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestThreadPool::terminate() - Terminates the pool
    //-------------------------------------------------------------------------------------------

	/**
	 *	Terminates the pool, stopping garbage collection and emptying the pool.
	 */
	public void terminate()
	{
	    // Garbage collection is stopped before the pool is emptied, so only emptyPool works on the
	    // lists during termination.
	    super.disableGarbageCollection();
		this.emptyPool();
	}
	
	 //-------------------------------------------------------------------------------------------
	 //    NCRSDMessageRequestThreadPool::emptyPool() - Empties the thread pool
	 //-------------------------------------------------------------------------------------------
	public void emptyPool()
	{
		// Threads are first moved under the list lock into toStop, then stopped after the lock is
		// released.
		NCRSDMessageRequestThread maybeStopping = null;
		LinkedList toStop = new LinkedList();

		gSysTrace.trace(7, gsClassName, "emptyPool");
		// The sizes are read here without a lock. The outer loop repeats until both lists are seen
		// empty in the same check, so threads that land in a list during a pass are handled in the
		// next pass.
		while ((llInUseObjs.size() > 0) || (llAvailableObjs.size() > 0))
		{
			// Move the threads out of the pool's lists while holding the list lock, then
			// stop them outside of the lock.
			synchronized(llInUseObjs)
			{
			    gSysTrace.trace(512, gsClassName, "emptyPool",
                                "Removing " + llInUseObjs.size() + " threads from the in-use list");

			    while (llInUseObjs.size() > 0)
			    {
			        // The thread's pool link is cleared before it is stopped, so the stopped
			        // thread no longer refers back to this pool.
			        maybeStopping = (NCRSDMessageRequestThread)llInUseObjs.removeFirst();
			        
					// Remove the pool's ownership
			        maybeStopping.setPool(null);
			    
					// Now add it to our list of to stop
			        toStop.add(maybeStopping);
			    }
			}
			
			gSysTrace.trace(512, gsClassName, "emptyPool",
			                "Stopping the threads on the in-use list");
			// stop() waits up to 15000 ms for each worker. Doing this outside the synchronized
			// block keeps the list lock from being held for that time.
			while (toStop.size() > 0)
			{
			    // Set up the stopping thread
			    NCRSDMessageRequestThread stopping = (NCRSDMessageRequestThread)toStop.removeFirst();
			
				// Stop the worker thread
				stopping.stop();
				stopping = null;
			}
		    
		    // Available threads are idle but still have live workers, so they are stopped the same
		    // way as in-use ones.
		    synchronized(llAvailableObjs)
			{
			    gSysTrace.trace(512, gsClassName, "emptyPool",
                                "Removing " + llAvailableObjs.size() + " threads from the available list");

			    while (llAvailableObjs.size() > 0)
			    {
			        maybeStopping = (NCRSDMessageRequestThread)llAvailableObjs.removeFirst();
			        
					// Remove the pool's ownership
			        maybeStopping.setPool(null);
			    
					// Now add it to our list of to stop
			        toStop.add(maybeStopping);
			    }
			}

			gSysTrace.trace(512, gsClassName, "emptyPool",
			                "Stopping the threads on the available list");
			// toStop is empty after each loop, so each thread is stopped once per pass.
			while (toStop.size() > 0)
			{
			    // Set up the stopping thread
			    NCRSDMessageRequestThread stopping = (NCRSDMessageRequestThread)toStop.removeFirst();
			
				// Stop the worker thread
				stopping.stop();
				stopping = null;
			}
		}
		gSysTrace.trace(8, gsClassName, "emptyPool");
	}

	//-------------------------------------------------------------------------------------------
    //    NCRSDMessageRequestThreadPool::createObject() - Creates an object of the pool's type
    //-------------------------------------------------------------------------------------------
    
	/**
	 *	Creates a new object and returns its reference.
	 *
	 *	@return				The address of a newly created object.
	 */
	protected ANCRPoolObject createObject()
    {
		return (new NCRSDMessageRequestThread());
	}
}
