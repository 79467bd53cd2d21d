// Stand-in for an image scanner's model layer (INCRImageScannerModelLayerProviderConst; ImageScannerService
// reads the replies in processDeviceSpecificMessage). startSession opens a capture session; a person's
// part, typed: "<name> take" presents an item to the camera during a session: it takes a still, or
// VideoCount video frames while ImageMode is a video mode, each a grey JPEG (its size from ImageQuality,
// brighter with IlluminateMode, an aiming cross with AimMode) sent base64-encoded as the frame data;
// "<name> error [code]" reports a device error (default 111, failure). ScanWatch (directIO 300..302):
// once initialized, each image leaves its metadata until reset.
package stubs.devices;

import com.norsarel.retail.jpos.services.imagescanner.INCRImageScannerModelLayerProviderConst;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.util.NCRByteBuffer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import jpos.ImageScannerConst;
import jpos.config.JposEntry;

public class ImageScannerModel extends ModelLayer implements INCRImageScannerModelLayerProviderConst
{
   private boolean session;
   private boolean scanWatch;
   private int camera;
   private int scanWatchType;
   // The last image's ScanWatch metadata, null when there is none
   private String metadata;

   public ImageScannerModel(JposEntry entry)
   {
      super(entry);
      // Capabilities: aim, decode, host triggered, illuminate, image quality, video, image data
      for (short id = NUM_PROP_ID_CAP_AIM; id <= NUM_PROP_ID_CAP_IMAGE_DATA; id++)
         numbers.put(id, 1);
      numbers.put(NUM_PROP_ID_DEVICE_AIM_MODE, 0);
      numbers.put(NUM_PROP_ID_DEVICE_ILLUMINATE_MODE, 0);
      numbers.put(NUM_PROP_ID_DEVICE_IMAGEMODE, ImageScannerConst.IMG_STILL_ONLY);
      numbers.put(NUM_PROP_ID_DEVICE_IMAGEQUALITY, ImageScannerConst.IMG_QUAL_MED);
      numbers.put(NUM_PROP_ID_DEVICE_VIDEOCOUNT, 1);
      numbers.put(NUM_PROP_ID_DEVICE_VIDEORATE, 10);
      for (short id = NUM_PROP_ID_DEVICE_AIM_MODE; id <= NUM_PROP_ID_DEVICE_VIDEORATE; id++)
         writable.add(id);
   }

   protected boolean deviceMessage(NCRSDAddress partner, short id, int req, NCRByteBuffer message, int[] at)
         throws Exception
   {
      int status = 0;
      switch (id)
      {
         case MESSAGE_ID_START_SESSION:
         case MESSAGE_ID_STOP_SESSION:
            session = id == MESSAGE_ID_START_SESSION;
            show(session ? "session started: present an item" : "session stopped");
            break;
         case MESSAGE_ID_SCANWATCH_SET_CAMERA_NUM:
            camera = message.getInteger(at);
            show("camera " + camera);
            break;
         case MESSAGE_ID_SCANWATCH_SET_IMAGE_TYPE:
            scanWatchType = message.getInteger(at);
            break;
         case MESSAGE_ID_SCANWATCH_INIT:
            scanWatch = true;
            show("ScanWatch initialized");
            break;
         case MESSAGE_ID_GET_SCANWATCH_METADATA:
            // The metadata (104 [length][bytes]) goes ahead of the status; 202: none available
            if (metadata == null)
               status = 202;
            else
               send(partner, MESSAGE_ID_DIO_METADATA_EVENT, metadata.length(), metadata.getBytes());
            break;
         case MESSAGE_ID_RESET_SCANWATCH_METADATA_STATUS:
            metadata = null;
            break;
         case MESSAGE_ID_IS_SCANWATCH_LICENSED:
            // Licensed
            break;
         case MESSAGE_ID_GET_CAMERA_INFO:
         {
            byte[] info = ("camera=" + camera + " cameras=4 type=" + (scanWatchType == 0 ? "item" : "reference")).getBytes();
            send(partner, MESSAGE_ID_BYTE_ARRAY_RESPONSE, req, 0, info.length, info);
            return true;
         }
         default:
            return false;
      }
      status(partner, req, status);
      return true;
   }

   public synchronized void command(String[] words) throws Exception
   {
      if (words[0].equals("take"))
      {
         int mode = numbers.get(NUM_PROP_ID_DEVICE_IMAGEMODE);
         if (!session || powerState != PS_ONLINE || mode == ImageScannerConst.IMG_DECODE_ONLY)
         {
            show("no image taken: " + (!session ? "no session" : powerState != PS_ONLINE ? "no power" : "decode only"));
            return;
         }
         boolean video = mode == ImageScannerConst.IMG_VIDEO_DECODE || mode == ImageScannerConst.IMG_VIDEO_STILL;
         int frames = video ? numbers.get(NUM_PROP_ID_DEVICE_VIDEOCOUNT) : 1;
         for (int frame = 0; frame < frames; frame++)
            take(video ? ImageScannerConst.IMG_FRAME_VIDEO : ImageScannerConst.IMG_FRAME_STILL, frame);
      }
      else if (words[0].equals("error"))
      {
         int code = words.length > 1 ? Integer.parseInt(words[1]) : NCR_STATUS_E_FAILURE;
         sendToEnabled(MESSAGE_ID_ERROR_EVENT, code);
         show("error " + code);
      }
      else
      {
         if (!words[0].equals("power"))
            show("commands: take, error [code]");
         super.command(words);
      }
   }

   // One image: [height][width][length][bits per pixel][image type][frame type][base64 frame data]
   private void take(int frameType, int frame) throws Exception
   {
      int scale = 1 << (numbers.get(NUM_PROP_ID_DEVICE_IMAGEQUALITY) - 1);
      int width = 80 * scale;
      int height = 60 * scale;
      boolean aim = numbers.get(NUM_PROP_ID_DEVICE_AIM_MODE) != 0;
      int light = numbers.get(NUM_PROP_ID_DEVICE_ILLUMINATE_MODE) != 0 ? 2 : 1;
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
      for (int y = 0; y < height; y++)
         for (int x = 0; x < width; x++)
         {
            int grey = aim && (x == width / 2 || y == height / 2) ? 255 : ((x + y + frame * 8) % 128) * light;
            image.getRaster().setSample(x, y, 0, Math.min(grey, 255));
         }
      ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
      ImageIO.write(image, "jpeg", jpeg);
      String description = (frameType == ImageScannerConst.IMG_FRAME_VIDEO ? "video frame " + (frame + 1) : "still")
            + " " + width + "x" + height + " jpeg " + jpeg.size() + " bytes";
      if (scanWatch)
         metadata = "camera=" + camera + " " + description;
      if (!sendToEnabled(MESSAGE_ID_IMAGE_EVENT, height, width, jpeg.size(), 8, ImageScannerConst.IMG_TYP_JPEG,
            frameType, Base64.getEncoder().encodeToString(jpeg.toByteArray())))
         description += ", but no service enabled the scanner";
      show("took " + description);
   }
}
