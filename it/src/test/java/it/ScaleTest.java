/*
 * Drives a JavaPOS Scale opened as "Scale" in this JVM. The person at the scale is played by
 * typing commands to the provider processes and waiting for each command's echo before asserting.
 * Every test starts from the state openScale leaves, and weights are read in thousandths of a
 * kilogram.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jpos.JposConst;
import jpos.JposException;
import jpos.Scale;
import jpos.ScaleConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Scale through the whole chain (jpos.Scale, ScaleService, the SD stand-ins, stubs.devices.ScaleModel);
 * typed lines stand for a person setting weights down on the scale and taking them off.
 */
public class ScaleTest extends DeviceTest
{
   private Scale scale;

   // Opens, claims and enables the scale, empty, zeroed, without tare, synchronous, without status updates
   @Before
   public void openScale() throws Exception
   {
      scale = new Scale();
      scale.addDataListener(this);
      scale.addErrorListener(this);
      scale.addStatusUpdateListener(this);
      scale.open("Scale");
      scale.claim(1000);
      scale.setDeviceEnabled(true);
      scale.setStatusNotify(ScaleConst.SCAL_SN_DISABLED);
      scale.setAsyncMode(false);
      scale.setTareWeight(0);
      // The scale is emptied before zeroScale, so each test's zero point is an empty scale rather
      // than whatever an earlier test left on it.
      put("take", "load taken off");
      scale.zeroScale();
      scale.setDataEventEnabled(true);
   }

   @After
   public void closeScale() throws Exception
   {
      scale.close();
   }

   // Types a command at the scale and waits until the scale shows it was done
   private static void put(String command, String done) throws InterruptedException
   {
      // Returns only once the model reports the command done, so the weight is in place before any
      // read.
      providers.type("scale " + command);
      providers.await("scale: " + done);
   }

   private int readWeight(int timeout) throws JposException
   {
      // Starts at -1, so a read that stores nothing shows up as -1 rather than as a weight.
      int[] weight = {-1};
      scale.readWeight(weight, timeout);
      return weight[0];
   }

   private static void assertFails(int error, int extended, JposException e)
   {
      assertEquals(error, e.getErrorCode());
      assertEquals(extended, e.getErrorCodeExtended());
   }

   @Test
   public void readWeightGivesTheWeightOnTheScale() throws Exception
   {
      assertEquals(ScaleConst.SCAL_WU_KILOGRAM, scale.getWeightUnit());
      put("put 1.250", "load 1.250");
      assertEquals(1250, readWeight(1000));
   }

   @Test
   public void anAsynchronousReadEndsInADataEventOnceAWeightIsSetDown() throws Exception
   {
      scale.setAsyncMode(true);
      // In asynchronous mode this only starts the read; the weight arrives as the status of the
      // DataEvent, so 0.5 kg gives 500.
      readWeight(5000);
      put("put 0.5", "load 0.500");
      assertEquals(500, next(DataEvent.class).getStatus());
   }

   @Test
   public void readWeightTimesOutWithNothingOnTheScale() throws Exception
   {
      try
      {
         readWeight(300);
         fail("a weight read from an empty scale");
      }
      catch (JposException e)
      {
         // An empty scale gives no weight within 300 ms, so the read fails with a timeout whose
         // extended code has to be 204.
         assertFails(JposConst.JPOS_E_TIMEOUT, 204, e);
      }
   }

   @Test
   public void zeroScaleAndTheTareWeightAreTakenOffTheWeight() throws Exception
   {
      put("put 0.100", "load 0.100");
      scale.zeroScale();
      providers.await("scale: zeroed");
      scale.setTareWeight(200);
      assertEquals(200, scale.getTareWeight());
      put("put 1.100", "load 1.100");
      // The zero point is 0.100 kg, so 1.100 - 0.100 = 1.000 kg; less the 0.200 kg tare, that
      // reads 800.
      assertEquals(800, readWeight(1000));
   }

   @Test
   public void displayTextShowsTextUpToMaxDisplayTextChars() throws Exception
   {
      assertEquals(20, scale.getMaxDisplayTextChars());
      scale.displayText("Apples 1.99/kg");
      providers.await("scale: display: Apples 1.99/kg");
      // A text of 21 characters, one more than MaxDisplayTextChars, is refused as illegal.
      assertIllegal(() -> scale.displayText("123456789012345678901"));
      scale.setDeviceEnabled(false);
      try
      {
         scale.displayText("Pears");
         fail("a text shown while disabled");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_DISABLED, e.getErrorCode());
      }
      scale.setDeviceEnabled(true);
   }

   @Test
   public void weightChangesArriveAsStatusUpdatesWithTheLiveWeight() throws Exception
   {
      scale.setStatusNotify(ScaleConst.SCAL_SN_ENABLED);
      put("put 2", "load 2.000");
      assertEquals(ScaleConst.SCAL_SUE_STABLE_WEIGHT, next(StatusUpdateEvent.class).getStatus());
      assertEquals(2000, scale.getScaleLiveWeight());
      // A status update is no error
      assertEquals(JposConst.JPOS_S_IDLE, scale.getState());
      put("put 15.001", "load 15.001");
      assertEquals(ScaleConst.SCAL_SUE_WEIGHT_OVERWEIGHT, next(StatusUpdateEvent.class).getStatus());
      // Over the maximum, the live weight is reported as 0.
      assertEquals(0, scale.getScaleLiveWeight());
      scale.zeroScale();
      // Zeroing at 15.001 kg makes that load the zero point, so taking it off next leaves the
      // weight under zero.
      assertEquals(ScaleConst.SCAL_SUE_WEIGHT_ZERO, next(StatusUpdateEvent.class).getStatus());
      put("take", "load taken off");
      assertEquals(ScaleConst.SCAL_SUE_WEIGHT_UNDER_ZERO, next(StatusUpdateEvent.class).getStatus());
   }

   @Test
   public void overweightAndUnderZeroEndAnAsynchronousReadInErrorEvents() throws Exception
   {
      scale.setAsyncMode(true);
      readWeight(5000);
      // This is one thousandth over MaximumWeight; the expected echo "load 15.001" shows that the
      // maximum is 15000, or 15.000 kg.
      put("put " + (scale.getMaximumWeight() + 1) / 1000.0, "load 15.001");
      ErrorEvent overweight = next(ErrorEvent.class);
      assertEquals(JposConst.JPOS_E_EXTENDED, overweight.getErrorCode());
      assertEquals(ScaleConst.JPOS_ESCAL_OVERWEIGHT, overweight.getErrorCodeExtended());
      assertEquals(JposConst.JPOS_EL_INPUT, overweight.getErrorLocus());
      // Zeroing with the overweight load on and then taking it off puts the scale under zero for
      // the second read.
      scale.zeroScale();
      put("take", "load taken off");
      readWeight(5000);
      ErrorEvent underZero = next(ErrorEvent.class);
      assertEquals(JposConst.JPOS_E_EXTENDED, underZero.getErrorCode());
      assertEquals(ScaleConst.JPOS_ESCAL_UNDER_ZERO, underZero.getErrorCodeExtended());
   }

   @Test
   public void directIOReadsTheScaleStatusAndLiveWeightAndRefusesUnknownCommands() throws Exception
   {
      put("put 0.750", "load 0.750");
      byte[] status = new byte[64];
      // Command 601 writes a text status into the byte array, here the weight followed by status
      // 0.
      scale.directIO(601, new int[1], status);
      assertTrue(new String(status).startsWith("weight=0.750 status=0"));
      int[] live = new int[1];
      // Command 604 returns the live weight in the int array: 750 for 0.750 kg.
      scale.directIO(604, live, null);
      assertEquals(750, live[0]);
      try
      {
         scale.directIO(999, new int[1], null);
         fail("unknown command accepted");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
      }
   }

   @Test
   public void retrieveStatisticsCountsTheGoodWeightReads() throws Exception
   {
      put("put 0.300", "load 0.300");
      readWeight(1000);
      String[] statistics = {""};
      scale.retrieveStatistics(statistics);
      // (?s) lets .* cross the line breaks of the XML, and the value must start with a digit from
      // 1 to 9, so the count of good reads is not zero.
      assertTrue(statistics[0], statistics[0].matches("(?s).*<Name>GoodWeightReadCount</Name>\\s*<Value>[1-9].*"));
      assertTrue(statistics[0], statistics[0].contains("<ModelName>ScaleModel</ModelName>"));
   }
}
