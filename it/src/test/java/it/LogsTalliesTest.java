/*
 * Each test gets a fresh providers process that serves logs and tallies, while one daemon process
 * serves the whole class. The tests call NCRTallies and NCRLogEvent and check the results against
 * the lines the providers process prints and against the status carried by
 * NCRLogsTalliesException. In these tests, status 1 comes from a request the provider fails,
 * refuses or cannot receive. Status 3 comes from calls on an object that was terminated or never
 * opened, and status 4 from opening a log the provider does not offer.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norsarel.retail.diags.NCRLogEvent;
import com.norsarel.retail.diags.NCRLogsTalliesException;
import com.norsarel.retail.diags.NCRTallies;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Logs and tallies through NCRLogsTalliesProxy, the daemon and the NCRLogsTallies stand-in. */
public class LogsTalliesTest
{
   private static StandIn daemon;
   private StandIn providers;

   @BeforeClass
   public static void startDaemon() throws Exception
   {
      daemon = StandIn.start("listening", "sd");
   }

   @AfterClass
   public static void stopDaemon() throws Exception
   {
      daemon.close();
   }

   @Before
   public void startProvider() throws Exception
   {
      // A fresh process per test keeps a caps change or a stopped provider from reaching the next
      // test.
      providers = StandIn.start("stand-in providers ready", "providers", "logstallies");
   }

   @After
   public void stopProvider() throws Exception
   {
      // Null when the test has already stopped its provider.
      if (providers != null)
         stop(providers);
   }

   // Stops the providers process and waits until the daemon has taken its providers offline
   static void stop(StandIn providers) throws Exception
   {
      providers.close();
      // Waits for the daemon's leave line, so the next provider starts only after the old one's
      // providers are offline.
      daemon.await("leave");
   }

   static int status(Runnable call)
   {
      try
      {
         call.run();
      }
      catch (NCRLogsTalliesException e)
      {
         return e.getStatus();
      }
      // fail throws, so the return after it only satisfies the compiler.
      fail("no NCRLogsTalliesException");
      return 0;
   }

   @Test
   public void talliesKeptByTheProvider() throws Exception
   {
      final NCRTallies tallies = new NCRTallies("ITTallies", "0");
      tallies.initialize();
      int[] indexes = new int[2];
      // registerTallies fills indexes with one index per name; Errors gets index 1, and the index
      // for Scans is read from indexes[0].
      tallies.registerTallies(2, new String[] { "Scans", "Errors" }, indexes);
      assertEquals(1, indexes[1]);
      final int nScans = indexes[0];
      tallies.incrementTally(nScans, 2);
      tallies.incrementTally(nScans, 3);
      // 2 + 3 = 5: each increment adds to the value the provider keeps.
      assertEquals(5, tallies.getTally(nScans));
      tallies.setTally(nScans, 40);
      assertEquals(40, tallies.getTally(nScans));
      tallies.setTallyThreshold(nScans, 50, true);
      assertEquals(50, tallies.getTallyThreshold(nScans));
      assertTrue(tallies.getTallyThresholdResetBoolean(nScans));
      // The flush makes the provider print every tally: Scans is 40 after setTally, and Errors was
      // never touched, so it is 0.
      tallies.flushTallies();
      providers.await("ITTallies/0 flushed: Scans=40 Errors=0");
      tallies.deleteTally(nScans);
      // a failure status from the provider reaches the caller as status 1
      assertEquals(1, status(new Runnable() { public void run() { tallies.getTally(nScans); } }));
      tallies.terminate();
      providers.await("tally ITTallies/0 closed");
      // A call on the terminated tallies fails with status 3.
      assertEquals(3, status(new Runnable() { public void run() { tallies.getTally(1); } }));
   }

   @Test
   public void eventLoggedAsAServiceDoes() throws Exception
   {
      NCRLogEvent log = new NCRLogEvent("NCRJavaPOS", "ITScanner");
      log.initialize();
      // ANCRBaseService's "already open" event: severity bits 3 -> 1, category 7
      log.logEvent(-1073273071, new String[] { "NCRJavaPOS", "ITScanner", "Scanner" });
      // The brackets are escaped for the regex; 0xc0072711 is the code -1073273071 written in hex.
      providers.await("event NCRJavaPOS/ITScanner code 0xc0072711 severity 1 category 7 strings \\[NCRJavaPOS, ITScanner, Scanner\\]");
      log.terminate();
      providers.await("log NCRJavaPOS/ITScanner closed");
      // Logging after terminate must return without throwing; the test passes as long as this call
      // does.
      log.logEvent(1073817371, null);
   }

   @Test
   public void openRefusedByTheProviderFails() throws Exception
   {
      // the provider refuses an empty source; openTally and openLog must not hand back ID 0
      assertEquals(1, status(new Runnable() { public void run() { new NCRTallies("", "0").initialize(); } }));
      assertEquals(1, status(new Runnable() { public void run() { new NCRLogEvent("", "0").initialize(); } }));
   }

   @Test
   public void logsNotOfferedFailWithStatus4() throws Exception
   {
      // With caps 2 the provider offers tallies but not logs: opening the log fails with status 4,
      // while opening and terminating tallies still works.
      providers.type("logstallies caps 2");
      providers.await("caps 2");
      assertEquals(4, status(new Runnable() { public void run() { new NCRLogEvent("NCRJavaPOS", "ITScanner").initialize(); } }));
      NCRTallies tallies = new NCRTallies("ITTallies", "1");
      tallies.initialize();
      tallies.terminate();
   }

   @Test
   public void providerAbsentFailsPromptly() throws Exception
   {
      stop(providers);
      providers = null;
      // All three calls together must fail within 3 seconds instead of waiting on the missing
      // provider.
      long nStart = System.currentTimeMillis();
      final NCRTallies tallies = new NCRTallies("ITTallies", "0");
      assertEquals(1, status(new Runnable() { public void run() { tallies.initialize(); } }));
      // registerTally on tallies whose initialize failed gets status 3, like a call on terminated
      // tallies.
      assertEquals(3, status(new Runnable() { public void run() { tallies.registerTally("Scans", false); } }));
      assertEquals(1, status(new Runnable() { public void run() { new NCRLogEvent("NCRJavaPOS", "ITScanner").initialize(); } }));
      assertTrue(System.currentTimeMillis() - nStart < 3000);
   }
}
