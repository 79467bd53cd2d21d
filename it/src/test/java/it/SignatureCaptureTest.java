/*
 * Drives a JavaPOS SignatureCapture opened as "SignatureCapture" in this JVM and plays the signer
 * by typing strokes to the provider processes. Each stroke is a list of x,y points, and strokes
 * are separated by " / ". Every test starts with the pad claimed and enabled, as the model
 * reports. The tests read each signature back both as raw data and as points.
 */
package it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Point;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import jpos.JposConst;
import jpos.JposException;
import jpos.SignatureCapture;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SignatureCapture through the whole chain: jpos.SignatureCapture in this JVM, the pad stand-in
 * (stubs.devices.SignatureCaptureModel) behind the SD stand-ins; typed lines stand for the person signing.
 */
public class SignatureCaptureTest extends DeviceTest
{
   /**
    * Marks the end of each stroke in the point array.
    */
   private static final Point UP = new Point(0xFFFF, 0xFFFF);

   private SignatureCapture pad;

   @Before
   public void openPad() throws Exception
   {
      pad = new SignatureCapture();
      pad.addDataListener(this);
      pad.addDirectIOListener(this);
      pad.open("SignatureCapture");
      pad.claim(1000);
      pad.setDeviceEnabled(true);
      providers.await("signaturecapture: enabled");
   }

   @After
   public void closePad() throws Exception
   {
      pad.close();
   }

   private void sign(String strokes) throws Exception
   {
      pad.beginCapture("Receipt");
      // The strokes are typed only once the form is shown, so the model is capturing when they
      // arrive.
      providers.await("signaturecapture: form \"Receipt\" shown");
      providers.type("signaturecapture sign " + strokes);
      providers.await("signaturecapture: signed");
   }

   @Test
   public void aSignatureArrivesAsRawDataAndPoints() throws Exception
   {
      assertTrue(pad.getCapDisplay());
      assertTrue(pad.getCapUserTerminated());
      assertEquals(2047, pad.getMaximumX());
      assertEquals(511, pad.getMaximumY());
      pad.setDataEventEnabled(true);
      // The long move is read as three
      sign("10,10 20,15 300,15 / 40,40");
      next(DataEvent.class);
      assertArrayEquals(new byte[] {10, 0, 10, 0, 10, 5, 93, 0, 93, 0, 94, 0, -128, -128, 40, 0, 40, 0, -128, -128},
            pad.getRawData());
      // The 280-unit x move from 20 to 300 comes back as three moves of 93, 93 and 94: 20, 113,
      // 206, 300.
      assertArrayEquals(new Point[] {new Point(10, 10), new Point(20, 15), new Point(113, 15), new Point(206, 15),
            new Point(300, 15), UP, new Point(40, 40), UP}, pad.getPointArray());
   }

   @Test
   public void aPadSendingPacketsGivesTheSamePoints() throws Exception
   {
      // In this format the two typed points come back with one point between them, 102,7, and the
      // point array has to match that.
      providers.type("signaturecapture format 5");
      providers.await("signaturecapture: format 5");
      try
      {
         pad.setDataEventEnabled(true);
         sign("5,6 200,8");
         next(DataEvent.class);
         assertArrayEquals(new byte[] {1, 5, 0, 6, 0, 1, 102, 0, 7, 0, 1, (byte)200, 0, 8, 0, 0, (byte)200, 0, 8, 0},
               pad.getRawData());
         assertArrayEquals(new Point[] {new Point(5, 6), new Point(102, 7), new Point(200, 8), UP}, pad.getPointArray());
      }
      finally
      {
         // Format 7 is put back even if the test fails, for the tests that follow.
         providers.type("signaturecapture format 7");
      }
   }

   @Test
   public void withRealTimeDataEachStrokeArrivesAlone() throws Exception
   {
      assertTrue(pad.getCapRealTimeData());
      pad.setRealTimeDataEnabled(true);
      try
      {
         assertTrue(pad.getRealTimeDataEnabled());
         pad.setDataEventEnabled(true);
         sign("1,2 3,4 / 5,6");
         next(DataEvent.class);
         assertArrayEquals(new Point[] {new Point(1, 2), new Point(3, 4), UP}, pad.getPointArray());
         // Set again because delivering a DataEvent turns DataEventEnabled off, and the second
         // stroke waits for it.
         pad.setDataEventEnabled(true);
         next(DataEvent.class);
         assertArrayEquals(new Point[] {new Point(5, 6), UP}, pad.getPointArray());
      }
      finally
      {
         pad.setRealTimeDataEnabled(false);
      }
   }

   @Test
   public void endCaptureEndsItAndFailsWithoutOne() throws Exception
   {
      pad.beginCapture("Receipt");
      pad.endCapture();
      providers.await("signaturecapture: capture ended");
      // After endCapture the model no longer takes strokes, as its "not capturing" answer shows.
      providers.type("signaturecapture sign 1,1");
      providers.await("signaturecapture: not capturing");
      try
      {
         pad.endCapture();
         fail("ended a capture that was not running");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
      }
   }

   @Test
   public void clearInputDropsTheQueuedSignature() throws Exception
   {
      sign("1,1 2,2");
      // With data events off, the signature stays queued; the count is polled for up to 10
      // seconds, 100 times 100 ms.
      for (int i = 0; i < 100 && pad.getDataCount() == 0; i++)
         Thread.sleep(100);
      assertEquals(1, pad.getDataCount());
      pad.clearInput();
      assertEquals(0, pad.getDataCount());
      pad.setDataEventEnabled(true);
      // Once events are enabled, no event may follow within 500 ms, since the queue was cleared.
      assertNull(events.poll(500, TimeUnit.MILLISECONDS));
      assertEquals(0, pad.getRawData().length);
   }

   @Test
   public void autoDisableDisablesThePadOnASignature() throws Exception
   {
      pad.setAutoDisable(true);
      assertTrue(pad.getAutoDisable());
      pad.setDataEventEnabled(true);
      sign("1,1 2,2");
      next(DataEvent.class);
      // AutoDisable turns the device off as the signature is delivered.
      assertFalse(pad.getDeviceEnabled());
      providers.await("signaturecapture: disabled");
      // The signature stays readable
      assertArrayEquals(new byte[] {1, 0, 1, 0, 1, 1, -128, -128}, pad.getRawData());
   }

   @Test
   public void directIOPassesBytesToThePadAndItsAnswerBack() throws Exception
   {
      // The answer does not come back in this call but later in a DirectIOEvent numbered 102,
      // carrying "ACK VERSION".
      pad.directIO(0xFF, new int[] {2, 32}, ByteBuffer.wrap("VERSION".getBytes()));
      DirectIOEvent answer = next(DirectIOEvent.class);
      assertEquals(102, answer.getEventNumber());
      assertArrayEquals("ACK VERSION".getBytes(), ((ByteBuffer)answer.getObject()).array());
      try
      {
         // A first data value of 9 is refused as illegal.
         pad.directIO(0xFF, new int[] {9}, ByteBuffer.wrap("X".getBytes()));
         fail("unknown kind accepted");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
      }
   }
}
