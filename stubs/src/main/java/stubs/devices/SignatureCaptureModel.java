// Stand-in for a signature capture pad's model layer (the ids of INCRSignatureCaptureModelLayerConst,
// package-private in the service's package, are repeated here; SignatureCaptureService reads the
// replies in processDeviceSpecificMessage). beginCapture shows its form on the pad; a person's part,
// typed: "<name> sign x,y x,y ... [/ x,y ...]" signs (strokes parted by "/") and presses OK: the
// signature goes to the service in the pad's format ("<name> format 7|5": compressed or packet, as
// com.norsarel.retail.jpos.services.signaturecapture.Signature reads them), a message a stroke while
// RealTimeDataEnabled. The pass-through (directIO): kind 1 shows the bytes on the pad, kind 2 answers
// "ACK <bytes>", cut to the length asked.
package stubs.devices;

import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.util.NCRByteBuffer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jpos.config.JposEntry;

public class SignatureCaptureModel extends ModelLayer
{
   private static final short MESSAGE_ID_DO_BEGIN_CAPTURE = 100;
   private static final short MESSAGE_ID_DO_END_CAPTURE = 101;
   private static final short MESSAGE_ID_DO_DIO_PASSTHROUGH = 102;
   private static final short MESSAGE_ID_SIGCAP_DATA = 600;
   private static final short MESSAGE_ID_SIGCAP_DIRECTIO_DATA = 601;
   private static final short NUM_PROP_ID_REAL_TIME_DATA = 105;
   private static final int FORMAT_PACKET = 5;
   private static final int FORMAT_COMPRESSED = 7;
   // The longest move of the compressed format: the pad samples longer ones as several
   private static final int MOVE = 127;

   private int format = FORMAT_COMPRESSED;
   // The form shown while a capture runs, else null
   private String form;

   public SignatureCaptureModel(JposEntry entry)
   {
      super(entry);
      // Display, real-time data, user-terminated; the pad's size
      numbers.put((short)100, 1);
      numbers.put((short)101, 1);
      numbers.put((short)102, 1);
      numbers.put((short)103, 2047);
      numbers.put((short)104, 511);
      numbers.put(NUM_PROP_ID_REAL_TIME_DATA, 0);
      writable.add(NUM_PROP_ID_REAL_TIME_DATA);
   }

   protected boolean deviceMessage(NCRSDAddress partner, short id, int req, NCRByteBuffer message, int[] at)
         throws Exception
   {
      // [ack req][completion req]...: the ack now, the outcome as the completion
      if (id < MESSAGE_ID_DO_BEGIN_CAPTURE || id > MESSAGE_ID_DO_DIO_PASSTHROUGH)
         return false;
      int completion = message.getInteger(at);
      status(partner, req, 0);
      int outcome = 0;
      if (id == MESSAGE_ID_DO_BEGIN_CAPTURE)
      {
         // A null form name comes as no string at all
         form = at[0] < message.getUsedSize() ? message.getString(at) : "";
         show("form \"" + form + "\" shown: sign on the pad");
      }
      else if (id == MESSAGE_ID_DO_END_CAPTURE)
      {
         outcome = form == null ? NCR_STATUS_E_ILLEGAL : 0;
         show(form == null ? "no capture to end" : "capture ended");
         form = null;
      }
      else
      {
         // [kind]([reply length] for kind 2)[bytes]
         int kind = message.getInteger(at);
         int length = kind == 2 ? message.getInteger(at) : 0;
         byte[] bytes = new byte[message.getUsedSize() - at[0]];
         message.getData(at, bytes);
         String text = new String(bytes).trim();
         if (kind == 2)
         {
            byte[] reply = ("ACK " + text).getBytes();
            send(partner, MESSAGE_ID_SIGCAP_DIRECTIO_DATA, Arrays.copyOf(reply, Math.min(length, reply.length)));
         }
         outcome = kind == 1 || kind == 2 ? 0 : NCR_STATUS_E_ILLEGAL;
         show(outcome == 0 ? "pad command: " + text : "unknown pass-through kind " + kind);
      }
      status(partner, completion, outcome);
      return true;
   }

   public synchronized void command(String[] words) throws Exception
   {
      if (words[0].equals("format") && words.length == 2 && words[1].matches("[57]"))
      {
         format = Integer.parseInt(words[1]);
         show("format " + format);
      }
      else if (words[0].equals("sign") && words.length > 1)
      {
         if (form == null || powerState != PS_ONLINE)
         {
            show("not capturing: nothing sent");
            return;
         }
         List<List<int[]>> strokes = strokes(Arrays.copyOfRange(words, 1, words.length));
         boolean realTime = numbers.get(NUM_PROP_ID_REAL_TIME_DATA) != 0;
         ByteArrayOutputStream data = new ByteArrayOutputStream();
         int points = 0;
         for (List<int[]> stroke : strokes)
         {
            encode(stroke, data);
            points += stroke.size();
            if (realTime)
               data = send(data);
         }
         send(data);
         form = null;
         show("signed: " + strokes.size() + " strokes, " + points + " points, format " + format);
      }
      else
      {
         if (!words[0].equals("power"))
            show("commands: sign x,y ... [/ x,y ...], format 7|5");
         super.command(words);
      }
   }

   // The strokes typed, sampled as the pad reads them: no move longer than MOVE
   private List<List<int[]>> strokes(String[] words)
   {
      List<List<int[]>> strokes = new ArrayList<List<int[]>>();
      List<int[]> stroke = null;
      for (String word : words)
      {
         if (word.equals("/"))
         {
            stroke = null;
            continue;
         }
         String[] xy = word.split(",");
         int x = Integer.parseInt(xy[0]);
         int y = Integer.parseInt(xy[1]);
         if (x < 0 || y < 0 || x > numbers.get((short)103) || y > numbers.get((short)104))
            throw new IllegalArgumentException(word + " is off the pad");
         if (stroke == null)
            strokes.add(stroke = new ArrayList<int[]>());
         else
         {
            int[] last = stroke.get(stroke.size() - 1);
            int steps = (Math.max(Math.abs(x - last[0]), Math.abs(y - last[1])) + MOVE - 1) / MOVE;
            for (int step = 1; step < steps; step++)
               stroke.add(new int[] {last[0] + (x - last[0]) * step / steps, last[1] + (y - last[1]) * step / steps});
         }
         stroke.add(new int[] {x, y});
      }
      return strokes;
   }

   // Compressed: first point, moves, pen-up pair; packet: [1][x][y] a point, then [0][x][y] pen up
   private void encode(List<int[]> stroke, ByteArrayOutputStream data)
   {
      int[] last = null;
      for (int[] point : stroke)
      {
         if (format == FORMAT_PACKET)
            packet(data, 1, point);
         else if (last == null)
            data.write(new byte[] {(byte)point[0], (byte)(point[0] >> 8), (byte)point[1], (byte)(point[1] >> 8)}, 0, 4);
         else
            data.write(new byte[] {(byte)(point[0] - last[0]), (byte)(point[1] - last[1])}, 0, 2);
         last = point;
      }
      if (format == FORMAT_PACKET)
         packet(data, 0, last);
      else
         data.write(new byte[] {-128, -128}, 0, 2);
   }

   private static void packet(ByteArrayOutputStream data, int status, int[] point)
   {
      data.write(new byte[] {(byte)status, (byte)point[0], (byte)(point[0] >> 8), (byte)point[1], (byte)(point[1] >> 8)}, 0, 5);
   }

   // [format][data] to the services that enabled the pad; a new buffer for what follows
   private ByteArrayOutputStream send(ByteArrayOutputStream data)
   {
      if (data.size() > 0 && !sendToEnabled(MESSAGE_ID_SIGCAP_DATA, format, data.toByteArray()))
         show("no service enabled the pad");
      return new ByteArrayOutputStream();
   }
}
