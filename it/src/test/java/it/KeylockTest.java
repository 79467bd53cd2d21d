/*
 * Each test turns the key back to normal, then opens and enables a fresh Keylock registered for
 * status updates. It moves the key by typing to the providers process and checks what the
 * application sees: status update events in the events queue, the KeyPosition property and
 * waitForKeylockChange. waitFor runs the blocking wait on its own thread, so the test thread can
 * turn the key while that wait is active.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import jpos.JposConst;
import jpos.JposException;
import jpos.Keylock;
import jpos.KeylockConst;
import jpos.events.StatusUpdateEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Keylock through the whole chain (jpos.Keylock, KeylockService, the SD stand-ins,
 * stubs.devices.KeylockModel); typed lines stand for a person turning the key.
 */
public class KeylockTest extends DeviceTest
{
   private Keylock keylock;

   // The key at normal; the keylock opened and enabled (sharable: never claimed)
   @Before
   public void openKeylock() throws Exception
   {
      // The key is turned before the open, so every test starts at LOCK_KP_NORM whatever position
      // the previous test left.
      turn("normal");
      keylock = new Keylock();
      keylock.addStatusUpdateListener(this);
      keylock.open("Keylock");
      keylock.setDeviceEnabled(true);
   }

   @After
   public void closeKeylock() throws Exception
   {
      keylock.close();
   }

   /**
    * Types a turn and waits for the providers process to echo the new position, so the model holds
    * that position before the test goes on.
    */
   private static void turn(String position) throws InterruptedException
   {
      providers.type("keylock turn " + position);
      providers.await("keylock: key at " + position);
   }

   // Runs waitForKeylockChange in another thread and returns once it waits
   private FutureTask<Void> waitFor(final int position, final int timeout) throws Exception
   {
      keylock.getPositionCount();
      FutureTask<Void> wait = new FutureTask<Void>(new Callable<Void>()
      {
         public Void call() throws Exception
         {
            keylock.waitForKeylockChange(position, timeout);
            return null;
         }
      });
      Thread thread = new Thread(wait);
      thread.start();
      // Polls every 10 ms until the thread is in a timed wait, which it enters once blocked in
      // waitForKeylockChange with a timeout. A turn made before that point could land before the
      // wait starts.
      while (thread.getState() != Thread.State.TIMED_WAITING)
         Thread.sleep(10);
      return wait;
   }

   @Test
   public void turningTheKeyChangesKeyPositionWithAStatusUpdate() throws Exception
   {
      // Three positions, matching the locked, normal and supervisor turns these tests use.
      assertEquals(3, keylock.getPositionCount());
      assertEquals(KeylockConst.LOCK_KP_NORM, keylock.getKeyPosition());
      turn("supervisor");
      StatusUpdateEvent event = (StatusUpdateEvent)events.poll(10, TimeUnit.SECONDS);
      assertTrue("no status update", event != null);
      assertEquals(KeylockConst.LOCK_KP_SUPR, event.getStatus());
      assertEquals(KeylockConst.LOCK_KP_SUPR, keylock.getKeyPosition());
      try
      {
         keylock.claim(0);
         fail("a sharable keylock claimed");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
      }
   }

   @Test
   public void waitForKeylockChangeReturnsOnceTheKeyIsAtThePosition() throws Exception
   {
      // Waits for locked: the first turn, to supervisor, must not end the wait; only the second
      // turn does.
      FutureTask<Void> wait = waitFor(KeylockConst.LOCK_KP_LOCK, 10000);
      turn("supervisor");
      turn("locked");
      // get rethrows any failure of the wait and throws TimeoutException if the wait has not
      // returned within 10 seconds.
      wait.get(10, TimeUnit.SECONDS);
   }

   @Test
   public void waitForKeylockChangeForAnyPositionReturnsOnTheFirstTurn() throws Exception
   {
      FutureTask<Void> wait = waitFor(KeylockConst.LOCK_KP_ANY, 10000);
      turn("supervisor");
      wait.get(10, TimeUnit.SECONDS);
   }

   @Test
   public void waitForKeylockChangeForThePositionTheKeyIsAtReturnsAtOnce() throws Exception
   {
      // The key is already at normal from openKeylock, so the test passes only if this returns
      // without a timeout error.
      keylock.waitForKeylockChange(KeylockConst.LOCK_KP_NORM, 500);
   }

   @Test
   public void waitForKeylockChangeTimesOutWhenTheKeyStays() throws Exception
   {
      try
      {
         // Nothing turns the key, so the 200 ms run out and the call fails with JPOS_E_TIMEOUT.
         keylock.waitForKeylockChange(KeylockConst.LOCK_KP_SUPR, 200);
         fail("no time out");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_TIMEOUT, e.getErrorCode());
      }
   }
}
