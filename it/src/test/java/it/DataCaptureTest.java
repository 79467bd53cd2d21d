/*
 * Tests data-capture clients registered with the master against a daemon started once for the
 * class. The providers process, run with the datacapture argument, is started only by the test
 * that needs it and is closed after each test. One test starts a module through NCRLoader,
 * registers two clients, sets a trace mask and level from providers, and checks which traces get
 * through. It then shows that the master outlives one client until the loader stops the module.
 * The other test runs with no providers and checks that registering and tracing still finish
 * promptly.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norsarel.retail.diags.INCRDataCapConst;
import com.norsarel.retail.diags.NCRDataCapClient;
import com.norsarel.retail.diags.NCRDataCapMaster;
import com.norsarel.retail.system.ANCRRunnableModuleExt;
import com.norsarel.retail.system.INCRLoadableModuleFactory;
import com.norsarel.retail.system.NCRLoader;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Data capture through NCRDataCapMaster and NCRDataCapClient, the daemon and the DataCapture stand-in. */
public class DataCaptureTest
{
   private static StandIn daemon;
   private StandIn providers;

   /** A module for NCRLoader to start and stop (disabled: no worker thread runs). */
   public static class ITModuleFactory implements INCRLoadableModuleFactory
   {
      public Object getInterface(Class cls, int nInstID)
      {
         return new ANCRRunnableModuleExt()
         {
            protected void threadBody()
            {
            }
         };
      }

      public void freeInterface(Object oRelease)
      {
      }
   }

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

   @After
   public void stopProviders() throws Exception
   {
      // Only the first test sets providers, and JUnit makes a fresh instance per test, so the
      // field is null after the other test.
      if (providers != null)
         providers.close();
   }

   @Test
   public void traceLinesObeyTheMaskSetAtTheProvider() throws Exception
   {
      providers = StandIn.start("stand-in providers ready", "providers", "datacapture");
      NCRLoader.initializeModule(ITModuleFactory.class.getName(), "IT", "", 0, 1, false);
      NCRLoader.startModule(ITModuleFactory.class.getName());

      NCRDataCapMaster master = NCRDataCapMaster.getMaster();
      // Registration waits until the master reports itself online with protocol 1.3.
      providers.await("master online .* protocol 1.3");
      NCRDataCapClient client = master.register("IT Module", null, "IT test", (byte)3, (byte)9, (byte)0, (byte)0, null);
      // a second client that is never terminated keeps the master until NCRLoader stops
      NCRDataCapClient keeper = master.register("IT Keeper", null, "IT test", (byte)3, (byte)9, (byte)0, (byte)0, null);
      // Drops the reference from getMaster; the registered clients keep the master in existence.
      master.releaseRef();
      providers.await("module online IT Module client 1 version 3.9.0.0 \\(IT test\\)");
      assertEquals(0, client.getTraceMask());

      // The typed mask and level are expected to read back as DCM_ERROR and DCL_ERROR for client 1
      // only.
      providers.type("datacapture mask IT Module 0x8 0x40");
      providers.await("IT Module client 1 set");
      assertEquals(INCRDataCapConst.DCM_ERROR, client.getTraceMask());
      assertEquals(INCRDataCapConst.DCL_ERROR, client.getTraceLevel());
      // DCM_IO is outside client 1's mask and keeper's mask was never set, so the await below must
      // skip both traces and find only the third, whose bytes show as 01 AB.
      client.trace(INCRDataCapConst.DCM_IO, INCRDataCapConst.DCL_ERROR, "ITClass", "skipped", (short)0);
      keeper.trace(INCRDataCapConst.DCM_ERROR, INCRDataCapConst.DCL_ERROR, "ITClass", "skipped", (short)0);
      client.trace(INCRDataCapConst.DCM_ERROR | INCRDataCapConst.DCM_IO, INCRDataCapConst.DCL_ERROR, "ITClass", "run",
            (short)0, false, "failed", new byte[] { 1, (byte)0xAB });
      assertTrue(providers.await("trace ").endsWith("IT Module *ITClass.run failed 01 AB"));

      client.terminate();
      providers.await("module offline IT Module");
      // Terminating client leaves keeper registered, so the master lives on until stopModule ends
      // it.
      assertTrue(NCRDataCapMaster.instanceExists());
      NCRLoader.stopModule(ITModuleFactory.class.getName());
      assertFalse(NCRDataCapMaster.instanceExists());
      providers.await("master offline");
      keeper.terminate();
   }

   @Test
   public void providerAbsentTracesNothingPromptly() throws Exception
   {
      long nStart = System.currentTimeMillis();
      NCRDataCapMaster master = NCRDataCapMaster.getMaster();
      NCRDataCapClient client = master.register("IT Module", null, "IT test", (byte)3, (byte)9, (byte)0, (byte)0, null);
      master.releaseRef();
      assertEquals(0, client.getTraceMask());
      // Every bit of the mask and level is set, yet with no provider the trace must still return
      // without waiting.
      client.setTraceMask(-1);
      client.setTraceLevel(-1);
      client.trace(INCRDataCapConst.DCM_ERROR, INCRDataCapConst.DCL_ERROR, "ITClass", "run", (short)0);
      client.terminate();
      // Terminating the only client, with the master's reference already released, ends the
      // master.
      assertFalse(NCRDataCapMaster.instanceExists());
      // The whole sequence, registration included, must take under 3000 ms.
      assertTrue(System.currentTimeMillis() - nStart < 3000);
   }
}
