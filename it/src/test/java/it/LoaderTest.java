/*
 * Drives NCRLoader by class name. initializeModule records a factory class with an id, startModule
 * gets a module from that factory and starts it, and stopModule stops the module and passes it to
 * the factory's freeInterface. ITFactory records each module it makes and each object it frees in
 * static lists, which the tests read to see what the loader did; forget empties them before each
 * test. One daemon process runs for the whole class, and the last test watches its lines to see
 * the shared service discovery proxy go offline.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norsarel.retail.service.NCRServiceDiscoveryProxy;
import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.system.ANCRRunnableModuleExt;
import com.norsarel.retail.system.ANCRRunnableModuleExtConst;
import com.norsarel.retail.system.INCRLoadableModuleFactory;
import com.norsarel.retail.system.NCRLoader;
import com.norsarel.retail.system.NCRSystem;
import java.io.File;
import java.util.List;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Modules loaded, started and stopped by NCRLoader through NCRSystem's module loader. */
public class LoaderTest
{
   /**
    * Every initializeModule and startModule call here passes this binary class name of ITFactory.
    */
   private static final String NAME = ITFactory.class.getName();
   private static StandIn daemon;

   /** The factory NCRLoader is given by name: hands out ITModules and records what it frees. */
   public static class ITFactory implements INCRLoadableModuleFactory
   {
      /**
       * Static so the tests can read them without the factory instance; Vectors, whose methods are
       * synchronized, so module threads and loader calls can add to them concurrently.
       */
      static final List<ITModule> made = new Vector<ITModule>();
      static final List<Object> freed = new Vector<Object>();

      public Object getInterface(Class cls, int nInstID)
      {
         ITModule module = new ITModule();
         made.add(module);
         return module;
      }

      public void freeInterface(Object oRelease)
      {
         freed.add(oRelease);
      }
   }

   /** Reports RUNNING a while after it starts, then runs until it is told to stop. */
   static class ITModule extends ANCRRunnableModuleExt
   {
      final NCREvent evtEnded = new NCREvent();
      volatile boolean bBodyRan;

      /**
       * Sleeps 500 ms before reporting RUNNING, so the first test can measure that startModule
       * waits for that report; an interrupt only cuts the sleep short. evtEnded is set only after
       * the stop signal, so when it is signalled the body has run to its end.
       */
      protected void threadBody()
      {
         bBodyRan = true;
         try
         {
            Thread.sleep(500);
         }
         catch (InterruptedException e)
         {
         }
         setState(ANCRRunnableModuleExtConst.STATE_RUNNING);
         evtShouldTerminate.waitEvent(NCREvent.INFINITE);
         evtEnded.setEvent();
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

   @Before
   public void forget()
   {
      ITFactory.made.clear();
      ITFactory.freed.clear();
   }

   @Test
   public void enabledModuleRunsUntilStopped() throws Exception
   {
      assertTrue(NCRLoader.initializeModule(NAME, "IT", "", 0, 1, true));
      long nStart = System.currentTimeMillis();
      assertTrue(NCRLoader.startModule(NAME));
      // startModule returns once the module has reported RUNNING from its thread
      assertTrue(System.currentTimeMillis() - nStart >= 500);
      ITModule module = ITFactory.made.get(0);
      assertEquals(ANCRRunnableModuleExtConst.STATE_RUNNING, module.getState());
      assertFalse(module.evtEnded.isSignaled());

      // stopModule returns only after the body has ended and the module has been freed back to the
      // factory, as the checks below show.
      NCRLoader.stopModule(NAME);
      assertTrue(module.evtEnded.isSignaled());
      assertEquals(ANCRRunnableModuleExtConst.STATE_STOPPED, module.getState());
      assertEquals(1, ITFactory.freed.size());
      assertSame(module, ITFactory.freed.get(0));
   }

   @Test
   public void disabledModuleGoesThroughRunningToStopped() throws Exception
   {
      // a null factory id is taken as an empty one, when loading and when unloading
      NCRLoader.initializeModule(NAME, null, "", 0, 1, false);
      long nStart = System.currentTimeMillis();
      assertTrue(NCRLoader.startModule(NAME));
      // A module initialized as disabled ends STOPPED without running its body, well within 2
      // seconds.
      assertTrue(System.currentTimeMillis() - nStart < 2000);
      ITModule module = ITFactory.made.get(0);
      assertEquals(ANCRRunnableModuleExtConst.STATE_STOPPED, module.getState());
      NCRLoader.stopModule(NAME);
      assertFalse(module.bBodyRan);
      assertSame(module, ITFactory.freed.get(0));
   }

   @Test
   public void aStoppedModuleRunsAgainWhenStarted() throws Exception
   {
      // Drives a module directly, without the loader, to show that start after stop runs the body
      // again.
      ITModule module = new ITModule();
      module.init(0, 1, "");
      for (int nRun = 0; nRun < 2; nRun++)
      {
         // evtEnded stays signalled from the previous run until it is reset; without the reset,
         // the check in the second run would pass at once.
         module.evtEnded.resetEvent();
         module.start();
         while (module.getState() != ANCRRunnableModuleExtConst.STATE_RUNNING)
            Thread.sleep(50);
         // Still running: evtEnded is not set within 200 ms.
         assertFalse(module.evtEnded.waitEvent(200));
         module.stop();
         assertTrue(module.evtEnded.isSignaled());
      }
   }

   @Test
   public void nameNeverInitializedFailsAtOnce() throws Exception
   {
      long nStart = System.currentTimeMillis();
      // An unknown name fails in under 2 seconds, and no factory is asked for a module.
      assertFalse(NCRLoader.startModule("it.NeverInitialized"));
      assertTrue(System.currentTimeMillis() - nStart < 2000);
      assertTrue(ITFactory.made.isEmpty());
   }

   @Test
   public void lastStopReleasesTheSharedSD() throws Exception
   {
      // a reference the test never gives back: only NCRLoader's last stop frees the instance
      NCRServiceDiscoveryProxy sd = NCRServiceDiscoveryProxy.getInstance();
      // The daemon reports the proxy online before any module starts.
      daemon.await("online");
      // one factory class, two factories told apart by their ids
      NCRLoader.initializeModule(NAME, "IT1", "", 0, 1, true);
      // Both factories are recorded under NAME, so each startModule and stopModule below acts on
      // one of them: two modules are made, and one is freed per stop.
      NCRLoader.initializeModule(NAME, "IT2", "", 0, 1, true);
      assertTrue(NCRLoader.startModule(NAME));
      assertTrue(NCRLoader.startModule(NAME));
      assertEquals(2, ITFactory.made.size());

      NCRLoader.stopModule(NAME);
      assertEquals(1, ITFactory.freed.size());
      // While one module still runs, getInstance returns the same proxy; releaseRef gives back the
      // reference this call took.
      NCRServiceDiscoveryProxy same = NCRServiceDiscoveryProxy.getInstance();
      same.releaseRef();
      assertSame(sd, same);

      NCRLoader.stopModule(NAME);
      assertEquals(2, ITFactory.freed.size());
      // After the last stop the daemon reports the proxy leaving, and the next getInstance builds
      // a new proxy even though the test still holds sd.
      daemon.await("leave");
      NCRServiceDiscoveryProxy fresh = NCRServiceDiscoveryProxy.getInstance();
      fresh.releaseRef();
      assertNotSame(sd, fresh);
   }

   @Test
   public void directoriesFromTheLibraryProperties()
   {
      String sRoot = NCRSystem.getNCRSystemDirectory(NCRSystem.DIR_ROOT);
      // The root is "."; CONFIG and DIAG are the root joined to config and diag with the platform
      // separator, and NUM_DIRS gives null.
      assertEquals(".", sRoot);
      assertEquals(sRoot + File.separator + "config", NCRSystem.getNCRSystemDirectory(NCRSystem.DIR_CONFIG));
      assertEquals(sRoot + File.separator + "diag", NCRSystem.getNCRSystemDirectory(NCRSystem.DIR_DIAG));
      assertNull(NCRSystem.getNCRSystemDirectory(NCRSystem.NUM_DIRS));
   }
}
