/*
 * Wraps a daemon Thread that runs the subclass's threadBody and coordinates shutdown through two
 * events: stop sets evtShouldTerminate and then waits on evtTerminated, which run sets once
 * threadBody returns. The chosen priority level is stored and mapped to a Java priority when the
 * thread starts, or at once if it is already running. Every public method except run and setName
 * is synchronized on this object.
 */
package com.norsarel.retail.util;

import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;

public abstract class ANCRWorkerThread implements Runnable
{
  public static final int PRIORITY_LOW = 0;
  public static final int PRIORITY_NORMAL = 1;
  public static final int PRIORITY_HIGH = 2;

  protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
  private static final String gsClassName = "ANCRWorkerThread";

  // Maps PRIORITY_LOW/NORMAL/HIGH to Java thread priorities
  static final int[] gaPriorities = new int[]
  {
    Thread.MIN_PRIORITY,
    Thread.NORM_PRIORITY,
    Thread.MAX_PRIORITY
  };

  protected Thread thread;
  protected NCREvent evtShouldTerminate;
  protected NCREvent evtTerminated;
  protected int nPriority;
  protected int nExitCode;
  protected boolean bIsRunning;

  protected ANCRWorkerThread()
  {
    gSysTrace.trace(7, gsClassName, "ANCRWorkerThread", "this = " + toString());
    thread = new Thread(this);
    evtShouldTerminate = new NCREvent();
    evtTerminated = new NCREvent();
    nPriority = PRIORITY_NORMAL;
    thread.setName(toString());
    // Daemon status means a worker that is still running does not keep the JVM alive.
    thread.setDaemon(true);
    gSysTrace.trace(8, gsClassName, "ANCRWorkerThread", "this = " + toString());
  }


  protected abstract void threadBody();

  public void run()
  {
    gSysTrace.trace(7, gsClassName, "run", "this = " + toString());
    threadBody();
    // Signalled only after threadBody returns, so stop cannot report success while the body is
    // still running.
    evtTerminated.setEvent();
    gSysTrace.trace(8, gsClassName, "run", "this = " + toString());
  }


  public synchronized int getExitCode()
  {
    return nExitCode;
  }

  public synchronized int getPriority()
  {
    return nPriority;
  }

  public synchronized boolean isCurrentThread()
  {
    return (thread == Thread.currentThread());
  }

  public synchronized boolean isRunning()
  {
    return bIsRunning;
  }

  public void setName(String sName)
  {
    thread.setName(sName);
  }

  public synchronized void setPriority(int nNewPriority)
      throws Exception, IllegalArgumentException
  {
    // Accepted levels are 0 to 2, exactly the indexes of gaPriorities.
    if ((nNewPriority < PRIORITY_LOW) || (nNewPriority > PRIORITY_HIGH))
      throw new IllegalArgumentException("Invalid priority specified");

    // When the thread is not running, only the stored level changes; start applies it through
    // gaPriorities before launching.
    if (bIsRunning) {
      try {
        thread.setPriority(gaPriorities[nNewPriority]);
      }
      catch (Exception x) {
        throw new Exception("Failed to adjust running thread's priority");
      }
    }
    nPriority = nNewPriority;
  }

  public synchronized void start()
  {
    gSysTrace.trace(7, gsClassName, "start", "this = " + toString());
    if (!bIsRunning) {
      // A thread runs only once, so a start after stop runs a new one, with both events reset.
      if (thread.getState() != Thread.State.NEW) {
        String sName = thread.getName();
        thread = new Thread(this);
        thread.setName(sName);
        thread.setDaemon(true);
        evtShouldTerminate.resetEvent();
        evtTerminated.resetEvent();
      }
      thread.setPriority(gaPriorities[nPriority]);
      thread.start();
      bIsRunning = true;
    }
    gSysTrace.trace(8, gsClassName, "start", "this = " + toString());
  }

  public synchronized void stop()
  {
    stop(-1);
  }

  /**
   * The monitor stays held during the wait, so other synchronized calls on this worker block until
   * threadBody ends or the timeout passes.
   */
  public synchronized boolean stop(int nTimeout)
  {
    gSysTrace.trace(7, gsClassName, "stop", "timeout = " + nTimeout + ", this = " + toString());
    boolean ok = false;

    if (bIsRunning) {
      // threadBody has to watch this event for the stop to succeed; stop only signals and waits
      // and never interrupts the thread.
      evtShouldTerminate.setEvent();
      ok = evtTerminated.waitEvent(nTimeout);
      if (!ok)
        gSysTrace.trace(16, gsClassName, "stop",
            "Failed to stop thread " + toString() + " in " + nTimeout + " milliseconds");
      // Cleared even when the wait times out, so a later start builds a new thread although the
      // old one may still be in threadBody.
      bIsRunning = false;
    }
    gSysTrace.trace(8, gsClassName, "stop", "rc = " + ok + ", this = " + toString());
    return ok;
  }

} // End of ANCRWorkerThread class declaration
