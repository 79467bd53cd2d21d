/*
 * Base for pooled objects, holding the owning pool and a last-access timestamp that the pool's
 * collector compares against its age cutoff. releaseRef hands the object back to its pool, if one
 * is set.
 */
package com.norsarel.retail.util;

public abstract class ANCRPoolObject
{
  private long nLastAccess;
  private ANCRObjectPool pool;

  protected ANCRPoolObject()
  {
    nLastAccess = System.currentTimeMillis();
  }

  public long getLastAccessTime()
  {
    return nLastAccess;
  }

  public int releaseRef()
  {
    int nRefCount = 0;

    if (pool != null)
      pool.objectAvailable(this);
    return nRefCount;
  }

  public void resetLastAccessTime()
  {
    nLastAccess = System.currentTimeMillis();
  }

  public void setPool(ANCRObjectPool pool)
  {
    this.pool = pool;
  }
} // End of ANCRPoolObject class declaration
