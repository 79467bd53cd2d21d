/*
 * Drives jpos.Biometrics against a simulated fingerprint sensor. Lines typed to the providers put
 * a named finger on the sensor or lift it. Awaited lines confirm what the device side did, and
 * next takes the following event of a given class. Each test gets a freshly opened, claimed and
 * enabled sensor, and capture builds the enrolment and verification BIRs that the match tests
 * compare.
 */
package it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import jpos.Biometrics;
import jpos.BiometricsConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.StatusUpdateEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Biometrics through the whole chain: jpos.Biometrics in this JVM, the fingerprint sensor stand-in
 * (stubs.devices.BiometricsModel) behind the SD stand-ins; typed lines stand for a person's finger.
 */
public class BiometricsTest extends DeviceTest
{
   // A FAR of one in ten
   private static final int FAR = Integer.MAX_VALUE / 10;

   /**
    * Opened anew before each test and closed after it.
    */
   private Biometrics sensor;

   @Before
   public void openSensor() throws Exception
   {
      sensor = new Biometrics();
      sensor.addDataListener(this);
      sensor.addStatusUpdateListener(this);
      sensor.open("Biometrics");
      sensor.claim(1000);
      sensor.setDeviceEnabled(true);
      // Waits for the device side to report the enable, so no test starts before the sensor is
      // ready.
      providers.await("biometrics: enabled");
   }

   @After
   public void closeSensor() throws Exception
   {
      // Lifts any finger a test left on the sensor, so the next test starts with a free sensor.
      providers.type("biometrics lift");
      sensor.close();
   }

   // The BIR of a capture of who's finger, enrolled with a payload or for verification
   private byte[] capture(String who, byte[] payload) throws Exception
   {
      // JavaPOS turns data events off after each one it delivers, so every capture enables them
      // again before waiting for its DataEvent.
      sensor.setDataEventEnabled(true);
      if (payload != null)
         sensor.beginEnrollCapture(null, payload);
      else
         sensor.beginVerifyCapture();
      // A capture runs as SENSOR_READY, then the typed finger, then SENSOR_COMPLETE and a
      // DataEvent; only after that is the BIR read.
      assertEquals(BiometricsConst.BIO_SUE_SENSOR_READY, next(StatusUpdateEvent.class).getStatus());
      providers.type("biometrics finger " + who);
      assertEquals(BiometricsConst.BIO_SUE_SENSOR_COMPLETE, next(StatusUpdateEvent.class).getStatus());
      next(DataEvent.class);
      return sensor.getBIR();
   }

   @Test
   public void theSensorsCapabilitiesAndSettingsComeAtOpen() throws Exception
   {
      assertTrue(sensor.getCapPrematchData());
      assertTrue(sensor.getCapRawSensorData());
      assertTrue(sensor.getCapTemplateAdaptation());
      assertEquals(BiometricsConst.BIO_CSC_MONO | BiometricsConst.BIO_CSC_GRAYSCALE, sensor.getCapSensorColor());
      assertEquals(BiometricsConst.BIO_CST_FINGERPRINT, sensor.getCapSensorType());
      assertEquals(4, sensor.getSensorWidth());
      assertEquals(BiometricsConst.BIO_SC_GRAYSCALE, sensor.getSensorColor());
      assertEquals("Feature distance", sensor.getAlgorithmList());
      sensor.setAlgorithm(1);
      // The algorithm list has a single entry, so 1 is the only accepted algorithm.
      assertIllegal(() -> sensor.setAlgorithm(2));
      // Normal and inverted only
      sensor.setSensorOrientation(BiometricsConst.BIO_SO_INVERTED);
      assertIllegal(() -> sensor.setSensorOrientation(BiometricsConst.BIO_SO_RIGHT));
   }

   @Test
   public void anEnrolmentCaptureGivesABIRWithItsPayload() throws Exception
   {
      byte[] bir = capture("alice", "alice's locker".getBytes());
      // Byte 0 of a BIR holds its purpose; the enrolment payload follows at byte 18 and runs to
      // the end.
      assertEquals(BiometricsConst.BIO_DATA_ENROLL, bir[0]);
      assertArrayEquals("alice's locker".getBytes(), Arrays.copyOfRange(bir, 18, bir.length));
   }

   @Test
   public void withRealTimeDataTheRawSensorImageComesFirst() throws Exception
   {
      assertTrue(sensor.getCapRealTimeData());
      sensor.setRealTimeDataEnabled(true);
      try
      {
         sensor.beginVerifyCapture();
         assertEquals(BiometricsConst.BIO_SUE_SENSOR_READY, next(StatusUpdateEvent.class).getStatus());
         providers.type("biometrics finger alice");
         // With real-time data on, the raw image comes as a status update of 16 bytes.
         assertEquals(BiometricsConst.BIO_SUE_RAW_DATA, next(StatusUpdateEvent.class).getStatus());
         assertEquals(16, sensor.getRawSensorData().length);
      }
      finally
      {
         // Turned off again in any case, so later tests see the plain capture sequence.
         sensor.setRealTimeDataEnabled(false);
      }
   }

   @Test
   public void verifyMatchMatchesTheSameFingerOnly() throws Exception
   {
      byte[] enrolled = capture("alice", "alice's locker".getBytes());
      byte[] alice = capture("alice", null);
      assertEquals(BiometricsConst.BIO_DATA_VERIFY, alice[0]);
      byte[] bob = capture("bob", null);
      boolean[] result = {false};
      int[] far = {-1};
      byte[][] adapted = {null};
      byte[][] payload = {null};
      // Results come back through the one-element arrays. FAR is Integer.MAX_VALUE / 10 =
      // 214748364, and alice's sample against her own enrolment must pass within it and return her
      // payload, with the adapted BIR the same length as the enrolled one.
      sensor.verifyMatch(FAR, FAR, true, alice, enrolled, adapted, result, far, new int[1], payload);
      assertTrue(result[0]);
      assertTrue(far[0] <= FAR);
      assertArrayEquals("alice's locker".getBytes(), payload[0]);
      assertEquals(enrolled.length, adapted[0].length);
      // The same arrays are reused: bob's sample fails, the achieved FAR exceeds the limit, and
      // the payload is replaced by an empty array.
      sensor.verifyMatch(FAR, FAR, true, bob, enrolled, adapted, result, far, new int[1], payload);
      assertFalse(result[0]);
      assertTrue(far[0] > FAR);
      assertEquals(0, payload[0].length);
   }

   @Test
   public void verifyReadsTheFingerOnTheSensor() throws Exception
   {
      byte[] enrolled = capture("alice", new byte[0]);
      boolean[] result = {false};
      providers.type("biometrics finger bob");
      // Waits until the device side has the finger, so verify reads bob and not whatever was there
      // before.
      providers.await("biometrics: finger bob on the sensor");
      sensor.verify(FAR, FAR, true, enrolled, new byte[1][], result, new int[1], new int[1], new byte[1][], 1000);
      assertFalse(result[0]);
      providers.type("biometrics finger alice");
      providers.await("biometrics: finger alice on the sensor");
      // Passing null for the adapted BIR array still gives a result.
      sensor.verify(FAR, FAR, true, enrolled, null, result, new int[1], new int[1], new byte[1][], 1000);
      assertTrue(result[0]);
      providers.type("biometrics lift");
      providers.await("biometrics: sensor free");
      try
      {
         // With the sensor free, verify fails with JPOS_E_FAILURE rather than returning false.
         sensor.verify(FAR, FAR, true, enrolled, null, result, new int[1], new int[1], new byte[1][], 1000);
         fail("verified without a finger");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_FAILURE, e.getErrorCode());
      }
   }

   @Test
   public void identifyRanksThePopulationThatMatches() throws Exception
   {
      // Three enrolments, with alice at index 2.
      byte[][] population = {capture("bob", new byte[0]), capture("carol", new byte[0]), capture("alice", new byte[0])};
      int[][] ranking = {null};
      providers.type("biometrics finger alice");
      providers.await("biometrics: finger alice on the sensor");
      sensor.identify(FAR, FAR, true, population, ranking, 1000);
      // The ranking holds the indices of the population that match, so only alice's index.
      assertArrayEquals(new int[] {2}, ranking[0]);
      // identifyMatch takes a captured sample instead of reading the sensor; bob's verification
      // BIR matches index 0 only.
      sensor.identifyMatch(FAR, FAR, true, capture("bob", null), population, ranking);
      assertArrayEquals(new int[] {0}, ranking[0]);
   }

   @Test
   public void processPrematchDataTakesTheSampleUnderThePrematchAlgorithm() throws Exception
   {
      byte[] sample = capture("alice", null);
      byte[] prematch = capture("alice", new byte[0]);
      // Byte 1 of the prematch BIR is set to 1, and the processed BIR is expected to carry that 1
      // in the same place.
      prematch[1] = 1;
      byte[][] processed = {null};
      sensor.processPrematchData(sample, prematch, processed);
      assertEquals(3, processed[0][0]);
      assertEquals(1, processed[0][1]);
      // Bytes 2 to 17 of the sample pass into the processed BIR unchanged.
      assertArrayEquals(Arrays.copyOfRange(sample, 2, 18), Arrays.copyOfRange(processed[0], 2, 18));
      // A three-byte prematch BIR is refused.
      assertIllegal(() -> sensor.processPrematchData(sample, new byte[3], processed));
   }

   @Test
   public void endCaptureEndsItAndFailsWithoutOne() throws Exception
   {
      sensor.beginVerifyCapture();
      sensor.endCapture();
      providers.await("biometrics: capture ended");
      try
      {
         // The first call already ended the capture, so a second one fails with JPOS_E_FAILURE.
         sensor.endCapture();
         fail("ended a capture that was not running");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_FAILURE, e.getErrorCode());
      }
   }

   @Test
   public void autoDisableDisablesTheSensorOnASample() throws Exception
   {
      sensor.setAutoDisable(true);
      capture("alice", null);
      // With AutoDisable on, delivering the sample turns DeviceEnabled off.
      assertFalse(sensor.getDeviceEnabled());
      providers.await("biometrics: disabled");
   }
}
