/*
 * Checks the motion sensor end to end: each test types a pass through the inherited providers and
 * reads the result either from next(), compared with the motion constants, or from a blocking
 * waitForMotion call. Every test gets a freshly opened, enabled sensor that teardown closes.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import jpos.JposConst;
import jpos.JposException;
import jpos.MotionSensor;
import jpos.MotionSensorConst;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The MotionSensor through the whole chain (jpos.MotionSensor, MotionSensorService, the SD stand-ins,
 * stubs.devices.MotionSensorModel); a typed line stands for a person passing in front of the sensor.
 */
public class MotionSensorTest extends DeviceTest
{
   private MotionSensor sensor;

   // Opened and enabled (sharable: never claimed)
   @Before
   public void openSensor() throws Exception
   {
      sensor = new MotionSensor();
      sensor.addStatusUpdateListener(this);
      sensor.open("MotionSensor");
      sensor.setDeviceEnabled(true);
   }

   @After
   public void closeSensor() throws Exception
   {
      sensor.close();
   }

   @Test
   public void motionIsPresentThenAbsentAfterTheTimeout() throws Exception
   {
      sensor.setTimeout(1500);
      assertEquals(1500, sensor.getTimeout());
      providers.type("motionsensor pass");
      assertEquals(MotionSensorConst.MOTION_M_PRESENT, next());
      // Stamped only once the present event is in, so the gap measured below is the 1500 ms
      // timeout minus delivery delays; requiring more than 1000 ms leaves 500 ms for those and
      // still shows that absence was not reported at once.
      long present = System.currentTimeMillis();
      assertTrue(sensor.getMotion());
      assertEquals(MotionSensorConst.MOTION_M_ABSENT, next());
      assertTrue(System.currentTimeMillis() - present > 1000);
      assertFalse(sensor.getMotion());
   }

   @Test
   public void waitForMotionReturnsWhenSomeonePasses() throws Exception
   {
      FutureTask<Void> wait = new FutureTask<Void>(new Callable<Void>()
      {
         public Void call() throws Exception
         {
            sensor.waitForMotion(10000);
            return null;
         }
      });
      Thread thread = new Thread(wait);
      thread.start();
      // Spins until the worker sits in a timed wait, so the pass is typed while waitForMotion is
      // already waiting rather than before it starts.
      while (thread.getState() != Thread.State.TIMED_WAITING)
         Thread.sleep(10);
      providers.type("motionsensor pass");
      // Rethrows a failure of waitForMotion, wrapped, and fails the test if the wait has not
      // returned within 10 s.
      wait.get(10, TimeUnit.SECONDS);
   }

   @Test
   public void waitForMotionTimesOutWithoutMotion() throws Exception
   {
      try
      {
         // Nothing is typed, so only the 1 s timeout can end this wait.
         sensor.waitForMotion(1000);
         fail("motion without anyone passing");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_TIMEOUT, e.getErrorCode());
      }
   }
}
