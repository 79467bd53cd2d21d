/*
 * Drives jpos.CashDrawer against a simulated drawer. openDrawer opens it, and the typed line
 * "cashdrawer close" stands for someone shutting it. Each change of state arrives as a status
 * update taken with next. Every test starts with the drawer enabled and closed, and is left with
 * the drawer shut again.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import jpos.CashDrawer;
import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The CashDrawer through the whole chain (jpos.CashDrawer, CashDrawerService, the SD stand-ins,
 * stubs.devices.CashDrawerModel); a typed line stands for a person shutting the drawer.
 */
public class CashDrawerTest extends DeviceTest
{
   private CashDrawer drawer;

   // Opens, claims and enables the drawer, closed; the status update of the enable is taken
   @Before
   public void openDrawer() throws Exception
   {
      drawer = new CashDrawer();
      drawer.addStatusUpdateListener(this);
      drawer.open("CashDrawer");
      drawer.claim(1000);
      drawer.setDeviceEnabled(true);
      assertEquals(CashDrawerConst.CASH_SUE_DRAWERCLOSED, next());
   }

   @After
   public void closeDrawer() throws Exception
   {
      // Shuts the drawer before closing the device so the next test starts closed; the pattern
      // accepts both wordings of the reply.
      providers.type("cashdrawer close");
      providers.await("cashdrawer: (drawer|the drawer is) closed");
      drawer.close();
   }

   @Test
   public void openDrawerOpensItAndShuttingItIsReported() throws Exception
   {
      assertFalse(drawer.getDrawerOpened());
      drawer.openDrawer();
      providers.await("cashdrawer: drawer opened");
      // Checked only after the device side reports the drawer open.
      assertTrue(drawer.getDrawerOpened());
      assertEquals(CashDrawerConst.CASH_SUE_DRAWEROPEN, next());
      providers.type("cashdrawer close");
      assertEquals(CashDrawerConst.CASH_SUE_DRAWERCLOSED, next());
      assertFalse(drawer.getDrawerOpened());
   }

   @Test
   public void waitForDrawerCloseBeepsWhileTheDrawerStaysOpen() throws Exception
   {
      drawer.openDrawer();
      FutureTask<Void> wait = new FutureTask<Void>(new Callable<Void>()
      {
         public Void call() throws Exception
         {
            // The arguments are beep timeout 100 ms, 1000 Hz, 50 ms beeps and a 200 ms delay
            // between beeps. The call blocks until the drawer shuts, so it runs on its own thread.
            drawer.waitForDrawerClose(100, 1000, 50, 200);
            return null;
         }
      });
      new Thread(wait).start();
      providers.await("cashdrawer: beep 1000 Hz 50 ms");
      providers.await("cashdrawer: beep 1000 Hz 50 ms");
      // Two beeps have sounded and the wait is still blocked on the open drawer.
      assertFalse(wait.isDone());
      providers.type("cashdrawer close");
      // Shutting the drawer ends the wait; the ten-second bound makes a hang fail the test with a
      // TimeoutException.
      wait.get(10, TimeUnit.SECONDS);
      // A closed drawer: at once
      drawer.waitForDrawerClose(0, 1000, 50, 200);
   }

   @Test
   public void waitForDrawerCloseRefusesAnIllegalTimeout() throws Exception
   {
      try
      {
         // Timeouts below JPOS_FOREVER (-1) are refused with JPOS_E_ILLEGAL.
         drawer.waitForDrawerClose(-2, 1000, 50, 200);
         fail("an illegal timeout accepted");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
      }
   }
}
