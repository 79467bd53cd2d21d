/*
 * Base class for the device tests. It starts the daemon and providers once for each subclass and
 * closes them afterwards, skipping any that failed to start. The test object itself serves as
 * every JavaPOS listener, and all events go into one queue. next(kind) and next() take the next
 * event in arrival order, waiting up to 10 s and asserting its kind. The static helpers set
 * Diagnostics/MasterTestDir and assert that a call is rejected with JPOS_E_ILLEGAL.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norsarel.retail.config.INCRCDKey;
import com.norsarel.retail.config.INCRConfigData;
import com.norsarel.retail.config.NCRConfigDataProxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * What the device tests share: the SD daemon and providers stand-ins, started once a class, and the
 * events the device's listeners (this test, as each class registers it) receive, in order.
 */
public abstract class DeviceTest implements DataListener, DirectIOListener, ErrorListener, OutputCompleteListener,
      StatusUpdateListener
{
   private static StandIn daemon;
   /**
    * Protected so subclasses can type commands into it and await its output lines.
    */
   protected static StandIn providers;

   /**
    * One queue for all event kinds keeps their relative order; the event thread adds to it, and
    * the test thread polls it.
    */
   protected final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

   @BeforeClass
   public static void startStandIns() throws Exception
   {
      daemon = StandIn.start("listening", "sd");
      providers = StandIn.start("stand-in providers ready", "providers");
   }

   @AfterClass
   public static void stopStandIns() throws Exception
   {
      // A start that threw leaves its field null, so each field is closed only if it was set.
      if (providers != null)
         providers.close();
      if (daemon != null)
         daemon.close();
   }

   public void dataOccurred(DataEvent e)
   {
      events.add(e);
   }

   public void directIOOccurred(DirectIOEvent e)
   {
      events.add(e);
   }

   public void errorOccurred(ErrorEvent e)
   {
      events.add(e);
   }

   public void outputCompleteOccurred(OutputCompleteEvent e)
   {
      events.add(e);
   }

   public void statusUpdateOccurred(StatusUpdateEvent e)
   {
      events.add(e);
   }

   protected <T> T next(Class<T> kind) throws InterruptedException
   {
      // After 10 s poll yields null; isInstance(null) is false, so a timeout fails with a message
      // ending in null.
      Object event = events.poll(10, TimeUnit.SECONDS);
      assertTrue("expected a " + kind.getSimpleName() + ", got " + event, kind.isInstance(event));
      return kind.cast(event);
   }

   // The status of the next status update
   protected int next() throws InterruptedException
   {
      // The cast throws ClassCastException instead of failing an assertion if the next event is of
      // another kind.
      StatusUpdateEvent event = (StatusUpdateEvent)events.poll(10, TimeUnit.SECONDS);
      assertTrue("no status update", event != null);
      return event.getStatus();
   }

   // Sets Diagnostics/MasterTestDir in the config data, flushed; returns the value it had
   protected static String diagnostics(String folder) throws Exception
   {
      // Opens and releases its own instance, so it can be called from static setup and teardown.
      INCRConfigData config = NCRConfigDataProxy.getInstance();
      INCRCDKey key = config.openKey("Diagnostics");
      String old = key.getStringValue("MasterTestDir");
      key.setStringValue("MasterTestDir", folder);
      key.flushModifications();
      key.closeKey();
      config.releaseRef();
      return old;
   }

   protected interface Call
   {
      void run() throws Exception;
   }

   /**
    * fail throws an AssertionError, which the catch does not take, so an accepted call fails the
    * test; other exceptions propagate.
    */
   protected static void assertIllegal(Call call) throws Exception
   {
      try
      {
         call.run();
         fail("accepted");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
      }
   }
}
