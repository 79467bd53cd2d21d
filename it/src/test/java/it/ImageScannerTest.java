/*
 * Drives jpos.ImageScanner, opened as "ImageScanner", against the providers process from
 * DeviceTest, where typing "imagescanner take" has the device take an image. Each test begins
 * claimed, enabled and with data events on, and ends by closing the scanner. take() runs one
 * session, waits for its DataEvent and decodes the Base64 frame data as a JPEG. The tests check
 * the reported image properties, settings that change the image, video frames, the order of error
 * and data events, and directIO commands; changed settings are put back in finally blocks.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import javax.imageio.ImageIO;
import jpos.ImageScanner;
import jpos.ImageScannerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The ImageScanner through the whole chain: jpos.ImageScanner in this JVM, the camera stand-in
 * (stubs.devices.ImageScannerModel) behind the SD stand-ins; typed lines stand for a person presenting
 * items.
 */
public class ImageScannerTest extends DeviceTest
{
   private ImageScanner scanner;

   @Before
   public void openScanner() throws Exception
   {
      scanner = new ImageScanner();
      scanner.addDataListener(this);
      scanner.addErrorListener(this);
      scanner.open("ImageScanner");
      scanner.claim(1000);
      scanner.setDeviceEnabled(true);
      // Data events are enabled only after providers has reported the enable.
      providers.await("imagescanner: enabled");
      scanner.setDataEventEnabled(true);
   }

   @After
   public void closeScanner() throws Exception
   {
      scanner.close();
   }

   // Presents an item during a session and returns the image taken
   private BufferedImage take() throws Exception
   {
      // Images are taken only within a session; the end of the first test shows a take outside one
      // is refused.
      scanner.startSession();
      providers.type("imagescanner take");
      next(DataEvent.class);
      scanner.stopSession();
      // Frame data arrives as Base64 text, and its decoded length must equal ImageLength.
      byte[] jpeg = Base64.getDecoder().decode(scanner.getFrameData());
      assertEquals(jpeg.length, scanner.getImageLength());
      return ImageIO.read(new ByteArrayInputStream(jpeg));
   }

   @Test
   public void anImageTakenInASessionArrivesAsADataEvent() throws Exception
   {
      assertTrue(scanner.getCapImageData());
      assertTrue(scanner.getCapHostTriggered());
      BufferedImage image = take();
      assertEquals(ImageScannerConst.IMG_FRAME_STILL, scanner.getFrameType());
      assertEquals(ImageScannerConst.IMG_TYP_JPEG, scanner.getImageType());
      assertEquals(8, scanner.getBitsPerPixel());
      // At the default medium quality the image is 160 by 120; high quality gives a width of 320.
      assertEquals(160, scanner.getImageWidth());
      assertEquals(120, scanner.getImageHeight());
      assertEquals(160, image.getWidth());
      providers.type("imagescanner take");
      providers.await("imagescanner: no image taken: no session");
   }

   @Test
   public void theImagePropertiesReachTheDevice() throws Exception
   {
      scanner.setAimMode(true);
      scanner.setIlluminateMode(true);
      scanner.setImageQuality(ImageScannerConst.IMG_QUAL_HIGH);
      try
      {
         assertTrue(scanner.getAimMode());
         assertTrue(scanner.getIlluminateMode());
         assertEquals(ImageScannerConst.IMG_QUAL_HIGH, scanner.getImageQuality());
         BufferedImage image = take();
         assertEquals(320, image.getWidth());
         // The aiming cross across the middle
         assertTrue(image.getRaster().getSample(0, 120, 0) > 200);
      }
      finally
      {
         // Settings go back to their defaults even if an assertion fails, so later tests see the
         // usual image.
         scanner.setAimMode(false);
         scanner.setIlluminateMode(false);
         scanner.setImageQuality(ImageScannerConst.IMG_QUAL_MED);
      }
      // Values outside what the property accepts are rejected with JPOS_E_ILLEGAL.
      assertIllegal(() -> scanner.setImageQuality(4));
      assertIllegal(() -> scanner.setImageMode(0));
   }

   @Test
   public void aVideoModeSendsVideoCountFrames() throws Exception
   {
      scanner.setImageMode(ImageScannerConst.IMG_VIDEO_STILL);
      // VideoCount 2 makes one take yield two frames, each with its own DataEvent.
      scanner.setVideoCount(2);
      scanner.setVideoRate(15);
      try
      {
         assertEquals(ImageScannerConst.IMG_VIDEO_STILL, scanner.getImageMode());
         assertEquals(2, scanner.getVideoCount());
         assertEquals(15, scanner.getVideoRate());
         take();
         assertEquals(ImageScannerConst.IMG_FRAME_VIDEO, scanner.getFrameType());
         // Under JavaPOS, delivering a DataEvent turns DataEventEnabled off, so it is set again to
         // receive the second video frame.
         scanner.setDataEventEnabled(true);
         next(DataEvent.class);
         assertEquals(ImageScannerConst.IMG_FRAME_VIDEO, scanner.getFrameType());
      }
      finally
      {
         scanner.setImageMode(ImageScannerConst.IMG_STILL_ONLY);
         scanner.setVideoCount(1);
      }
   }

   @Test
   public void aDeviceErrorArrivesAsAnErrorEvent() throws Exception
   {
      providers.type("imagescanner error 202");
      ErrorEvent error = next(ErrorEvent.class);
      assertEquals(JposConst.JPOS_E_FAILURE, error.getErrorCode());
      assertEquals(202, error.getErrorCodeExtended());
      assertEquals(JposConst.JPOS_EL_INPUT, error.getErrorLocus());
      assertEquals(JposConst.JPOS_ER_CLEAR, error.getErrorResponse());

      // With an image still queued, the error is told first for the queued data, then for the input
      scanner.setDataEventEnabled(false);
      scanner.startSession();
      providers.type("imagescanner take");
      providers.await("imagescanner: took");
      providers.type("imagescanner error 202");
      providers.await("imagescanner: error 202");
      // The pause lets the error reach the service while data events are off, so both the image
      // and the error are queued.
      Thread.sleep(500);
      scanner.setDataEventEnabled(true);
      // The error for the queued data comes before the image itself; re-enabling data events then
      // releases the error for the input.
      assertEquals(JposConst.JPOS_EL_INPUT_DATA, next(ErrorEvent.class).getErrorLocus());
      next(DataEvent.class);
      scanner.setDataEventEnabled(true);
      assertEquals(JposConst.JPOS_EL_INPUT, next(ErrorEvent.class).getErrorLocus());
      scanner.stopSession();
   }

   @Test
   public void directIODrivesScanWatch() throws Exception
   {
      // directIO 300 returns its result through data and metadata; asked with 601 before any image
      // was taken, it fails with extended code 202.
      int[] data = {601};
      byte[] metadata = new byte[100];
      try
      {
         scanner.directIO(300, data, metadata);
         fail("metadata before any image");
      }
      catch (JposException e)
      {
         assertEquals(202, e.getErrorCodeExtended());
      }
      scanner.directIO(300, new int[] {600}, null);
      // After directIO 301 with 2, the metadata and info below report camera=2.
      scanner.directIO(301, new int[] {2}, null);
      take();
      data[0] = 601;
      scanner.directIO(300, data, metadata);
      // On return, data[0] holds the number of bytes written, which is used as the string length.
      assertTrue(new String(metadata, 0, data[0]).startsWith("camera=2 still 160x120 jpeg"));
      byte[] info = new byte[100];
      data[0] = 604;
      scanner.directIO(300, data, info);
      assertEquals("camera=2 cameras=4 type=item", new String(info, 0, data[0]));
      data[0] = 0;
      // Command 303 returns the image type in data[0].
      scanner.directIO(303, data, null);
      assertEquals(ImageScannerConst.IMG_TYP_JPEG, data[0]);
      // An unknown command is rejected with JPOS_E_ILLEGAL.
      assertIllegal(() -> scanner.directIO(999, new int[1], null));
   }
}
