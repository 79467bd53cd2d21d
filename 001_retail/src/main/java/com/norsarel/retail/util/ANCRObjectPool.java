/*
 * Pool of reusable objects kept in two lists. getObject moves an object from the available list to
 * the in-use list, creating one through the subclass's createObject when none is free. A pooled
 * object's releaseRef calls objectAvailable, which moves it back and stamps a fresh access time.
 * An optional Timer runs doGarbageCollection at a fixed interval and drops available objects idle
 * longer than the configured age. Each list is guarded by locking on the list object itself.
 */
package com.norsarel.retail.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ANCRObjectPool
{
  public static final int FOREVER = -1;
  /**
   * Both lists hold ANCRPoolObject instances, and every access below locks the list object.
   * getObject nests the in-use lock inside the available lock.
   */
  protected LinkedList llAvailableObjs = new LinkedList();
  protected LinkedList llInUseObjs = new LinkedList();
  protected int nGrowthRate;
  protected int nGCInterval;
  protected int nGCObjectAge;
  protected Timer gcTimer;

  // Periodically reaps available objects that have been idle too long
  protected static class GCTimerTask extends TimerTask
  {
    private final ANCRObjectPool pool;

    public GCTimerTask(ANCRObjectPool pool)
    {
      this.pool = pool;
    }

    public void run()
    {
      pool.doGarbageCollection();
    }
  }

  public ANCRObjectPool(int nGrowthRate)
  {
    this.nGrowthRate = nGrowthRate;
  }

  public int getGrowthRate()
  {
    return nGrowthRate;
  }

  public int getNumberOfAvailableObjects()
  {
    int nCount = 0;
    synchronized (llAvailableObjs) {
      nCount = llAvailableObjs.size();
    }
    return nCount;
  }

  public void disableGarbageCollection()
  {
    if (gcTimer != null) {
      gcTimer.cancel();
      gcTimer = null;
    }
    nGCInterval = 0;
    nGCObjectAge = 0;
  }

  public boolean enableGarbageCollection(int nInterval, int nObjectAge)
  {
    boolean ok = false;

    // Interval and age are milliseconds; a value under one second leaves the current timer and
    // settings untouched and returns false.
    if (nInterval < 1000 || nObjectAge < 1000) {
      return ok;
    }
    if (gcTimer != null) {
      gcTimer.cancel();
      gcTimer = null;
    }
    if (gcTimer == null) {
      gcTimer = new Timer();
    }
    if (gcTimer != null) {
      nGCInterval = nInterval;
      nGCObjectAge = nObjectAge;
      try {
        // The first run comes one interval after scheduling and then repeats every interval; if
        // scheduling throws, the settings are zeroed and false is returned.
        gcTimer.schedule(new GCTimerTask(this), nGCInterval, nGCInterval);
        ok = true;
      }
      catch (Exception ex) {
        nGCInterval = 0;
        nGCObjectAge = 0;
      }
    }
    return ok;
  }

  public void emptyPool()
  {
    synchronized (llAvailableObjs) {
      llAvailableObjs.clear();
    }
    synchronized (llInUseObjs) {
      llInUseObjs.clear();
    }
  }

  public ANCRPoolObject getObject()
    throws NCRObjectPoolException
  {
    return getObject(ANCRObjectPool.FOREVER);
  }

  public ANCRPoolObject getObject(int nTimeout)
      throws NCRObjectPoolException
  {
    ANCRPoolObject poolObj = null;

    synchronized (llAvailableObjs) {
      if (llAvailableObjs.size() > 0)
        poolObj = (ANCRPoolObject) llAvailableObjs.removeFirst();
      if (poolObj == null) {
        // Creation happens only when the available list is empty; a null from createObject makes
        // getObject return null, and nothing is tracked.
        poolObj = createObject();
        if (poolObj != null)
          poolObj.setPool(this);
      }
      if (poolObj != null) {
        synchronized (llInUseObjs) {
          llInUseObjs.add(poolObj);
        }
      }
    }
    return poolObj;
  }

  protected abstract ANCRPoolObject createObject();

  protected void allocateObjects(int nNumObjs)
  {
    ANCRPoolObject poolObj = null;

    synchronized (llAvailableObjs) {
      for (int i = 0; i < nNumObjs; i++) {
        poolObj = createObject();
        if (poolObj != null) {
          poolObj.setPool(this);
          llAvailableObjs.add(poolObj);
        }
      }
    }
  }

  protected void doGarbageCollection()
  {
    ANCRPoolObject poolObj = null;

    synchronized (llAvailableObjs) {
      // Cutoff example: an age of 60000 at time 1000000 gives 940000, so an object last touched at
      // 930000 is reaped and one touched at 950000 stays.
      long nExpiration = System.currentTimeMillis() - nGCObjectAge;
      // Reaped objects are gathered first and removed after iteration ends, since removing through
      // the list while iterating would break the iterator.
      LinkedList llReaped = new LinkedList();
      Iterator itr = llAvailableObjs.iterator();
      if (itr != null) {
        while (itr.hasNext()) {
          poolObj = (ANCRPoolObject) itr.next();
          if (poolObj != null) {
            if (poolObj.getLastAccessTime() <= nExpiration)
              llReaped.add(poolObj);
          }
        }
      }
      while (llReaped.size() > 0) {
        poolObj = (ANCRPoolObject) llReaped.removeFirst();
        llAvailableObjs.remove(poolObj);
      }
    }
  }

  protected void objectAvailable(ANCRPoolObject obj)
  {
    boolean ok = false;

    synchronized (llInUseObjs) {
      // An object that is not in the in-use list, such as one released twice, is ignored and not
      // added to the available list.
      ok = llInUseObjs.remove(obj);
    }
    if (ok) {
      obj.resetLastAccessTime();
      synchronized (llAvailableObjs) {
        llAvailableObjs.add(obj);
      }
    }
  }

} // End of ANCRObjectPool class declaration
