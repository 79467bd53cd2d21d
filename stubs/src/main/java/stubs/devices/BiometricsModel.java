// Stand-in for a fingerprint sensor's model layer (the ids of INCRBiometricsProviderConst, package-private
// in the service's package, are repeated here; BiometricsService reads the replies in
// processDeviceSpecificMessage). It reports its capabilities and settings when a service opens it. A
// person's part, typed: "<name> finger <who>" puts a finger on the sensor (each finger has its own 16
// features, read with a little noise each time; during a capture the sample goes out as a BIR, with the
// raw 4x4 sensor image first while RealTimeDataEnabled), "<name> lift" takes it off; verify and identify
// read the finger on the sensor. A BIR is [purpose: 1 enroll, 2 verify, 3 processed][algorithm]
// [16 features][payload]. Two BIRs match when their FAR (the sum of the feature differences over its
// largest value) is at most the FAR asked; template adaptation averages the features.
package stubs.devices;

import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.util.NCRByteBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import jpos.BiometricsConst;
import jpos.config.JposEntry;

public class BiometricsModel extends ModelLayer
{
   private static final short BEGIN_ENROLL_CAPTURE = 0x5100;
   private static final short BEGIN_VERIFY_CAPTURE = 0x5101;
   private static final short END_CAPTURE = 0x5102;
   private static final short IDENTIFY = 0x5103;
   private static final short IDENTIFY_MATCH = 0x5104;
   private static final short PROCESS_PREMATCH_DATA = 0x5105;
   private static final short VERIFY = 0x5106;
   private static final short VERIFY_MATCH = 0x5107;
   private static final short RANKING_RESPONSE = 0x5181;
   private static final short BIR_RESPONSE = 0x5182;
   private static final short VERIFY_RESPONSE = 0x5183;
   private static final short CACHE_PROPERTIES_EVENT = 0x51C0;
   private static final short INITIAL_PROPERTY_VALUES_EVENT = 0x51C1;
   private static final short STATUS_EVENT = 0x51C2;
   private static final short BIR_EVENT = 0x51C3;
   private static final short RAW_SENSOR_DATA_EVENT = 0x51C4;
   // Algorithm, real-time data, sensor colour, orientation and type
   private static final short ALGORITHM = 100;
   private static final short REAL_TIME_DATA = 101;
   private static final int FEATURES = 16;
   private static final int HEADER = 2;
   // The noise of one reading, and the FAR of the largest distance
   private static final int NOISE = 3;
   private static final long MAX = Integer.MAX_VALUE;

   private final Random noise = new Random();
   // The finger on the sensor, else null
   private String finger;
   // The capture running (BIO_DATA_ENROLL or _VERIFY, else 0), and the payload an enrolment keeps
   private int capture;
   private byte[] payload;

   public BiometricsModel(JposEntry entry)
   {
      super(entry);
      numbers.put(ALGORITHM, 0);
      numbers.put(REAL_TIME_DATA, 0);
      numbers.put((short)102, BiometricsConst.BIO_SC_GRAYSCALE);
      numbers.put((short)103, BiometricsConst.BIO_SO_NORMAL);
      numbers.put((short)104, BiometricsConst.BIO_ST_FINGERPRINT);
      for (short id = ALGORITHM; id <= 104; id++)
         writable.add(id);
   }

   public synchronized void messageReceived(NCRSDAddress partner, NCRSDAddress myAddress, NCRByteBuffer message,
         int nProxyRequestID, int nProviderResponseID)
   {
      // At open, ahead of the reply: capabilities (prematch, raw data, real time, adaptation, colours,
      // orientations, types, bits per pixel, height, width, algorithms, their names), then settings
      if (message.getShortInteger(new int[1]) == MESSAGE_ID_INITIALIZE_MODEL)
      {
         send(partner, CACHE_PROPERTIES_EVENT, (byte)1, (byte)1, (byte)1, (byte)1,
               BiometricsConst.BIO_CSC_MONO | BiometricsConst.BIO_CSC_GRAYSCALE,
               BiometricsConst.BIO_CSO_NORMAL | BiometricsConst.BIO_CSO_INVERTED, BiometricsConst.BIO_CST_FINGERPRINT,
               8, 4, 4, 1, "Feature distance");
         send(partner, INITIAL_PROPERTY_VALUES_EVENT, numbers.get(ALGORITHM), numbers.get((short)102),
               numbers.get((short)103), numbers.get((short)104), (byte)(int)numbers.get(REAL_TIME_DATA));
      }
      super.messageReceived(partner, myAddress, message, nProxyRequestID, nProviderResponseID);
   }

   protected boolean deviceMessage(NCRSDAddress partner, short id, int req, NCRByteBuffer message, int[] at)
         throws Exception
   {
      switch (id)
      {
         case BEGIN_ENROLL_CAPTURE:
         case BEGIN_VERIFY_CAPTURE:
            // Enrolling: [reference BIR, not used][payload]
            capture = id == BEGIN_ENROLL_CAPTURE ? BiometricsConst.BIO_DATA_ENROLL : BiometricsConst.BIO_DATA_VERIFY;
            payload = new byte[0];
            if (capture == BiometricsConst.BIO_DATA_ENROLL)
            {
               bytes(message, at);
               payload = bytes(message, at);
            }
            status(partner, req, 0);
            sendToEnabled(STATUS_EVENT, BiometricsConst.BIO_SUE_SENSOR_READY);
            show((capture == BiometricsConst.BIO_DATA_ENROLL ? "enroll" : "verify") + " capture: put a finger on the sensor");
            return true;
         case END_CAPTURE:
            status(partner, req, capture == 0 ? NCR_STATUS_E_ILLEGAL : 0);
            show(capture == 0 ? "no capture to end" : "capture ended");
            capture = 0;
            return true;
         case PROCESS_PREMATCH_DATA:
         {
            // [sample][prematch data]: the sample's features under the prematch BIR's algorithm
            byte[] sample = bytes(message, at);
            byte[] prematch = bytes(message, at);
            if (sample.length < HEADER + FEATURES || prematch.length < HEADER + FEATURES)
            {
               status(partner, req, NCR_STATUS_E_ILLEGAL);
               return true;
            }
            byte[] processed = bir(3, prematch[1], Arrays.copyOfRange(sample, HEADER, HEADER + FEATURES), new byte[0]);
            send(partner, BIR_RESPONSE, req, 0, processed.length, processed);
            return true;
         }
         default:
            break;
      }
      if (id < IDENTIFY || id > VERIFY_MATCH)
         return false;
      // [max FAR][max FRR][FAR precedence] ...
      int maxFAR = message.getInteger(at);
      message.getInteger(at);
      message.getBoolean(at);
      byte[] sample = id == IDENTIFY_MATCH || id == VERIFY_MATCH ? bytes(message, at) : read(finger);
      if (sample == null)
      {
         status(partner, req, NCR_STATUS_E_TIMEOUT);
         show("no finger on the sensor");
         return true;
      }
      if (id == VERIFY || id == VERIFY_MATCH)
      {
         // [reference]: match, FAR, FRR, adapted BIR and payload on a match
         byte[] ref = bytes(message, at);
         long distance = distance(sample, ref);
         int far = (int)(distance * MAX / (255 * FEATURES));
         // A real finger read twice differs by up to 2 * NOISE a feature: how many of them lie farther
         int frr = (int)(Math.max(0, 2 * NOISE * FEATURES - distance) * MAX / (2 * NOISE * FEATURES));
         boolean match = far <= maxFAR;
         byte[] adapted = match ? adapt(ref, sample) : new byte[0];
         byte[] released = match ? Arrays.copyOfRange(ref, HEADER + FEATURES, ref.length) : new byte[0];
         send(partner, VERIFY_RESPONSE, req, 0, (byte)(match ? 1 : 0), far, frr, adapted.length, adapted,
               released.length, released);
         show(match ? "verified" : "not verified");
         return true;
      }
      // [population]: the indices of those that match, the closest first
      int count = message.getInteger(at);
      List<long[]> matches = new ArrayList<long[]>();
      for (int i = 0; i < count; i++)
      {
         long distance = distance(sample, bytes(message, at));
         if (distance * MAX / (255 * FEATURES) <= maxFAR)
            matches.add(new long[] {distance, i});
      }
      matches.sort((a, b) -> Long.compare(a[0], b[0]));
      ByteBuffer ranking = ByteBuffer.allocate(4 * matches.size()).order(ByteOrder.LITTLE_ENDIAN);
      for (long[] match : matches)
         ranking.putInt((int)match[1]);
      send(partner, RANKING_RESPONSE, req, 0, matches.size() * 4, ranking.array());
      show("identified " + matches.size() + " of " + count);
      return true;
   }

   public synchronized void command(String[] words) throws Exception
   {
      if (words[0].equals("finger") && words.length == 2)
      {
         finger = words[1];
         show("finger " + finger + " on the sensor");
         if (capture == 0 || powerState != PS_ONLINE)
            return;
         byte[] sample = read(finger);
         if (numbers.get(REAL_TIME_DATA) != 0)
         {
            byte[] raw = Arrays.copyOfRange(sample, HEADER, HEADER + FEATURES);
            sendToEnabled(RAW_SENSOR_DATA_EVENT, raw.length, raw);
            sendToEnabled(STATUS_EVENT, BiometricsConst.BIO_SUE_RAW_DATA);
         }
         if (capture == BiometricsConst.BIO_DATA_ENROLL)
            sample = bir(capture, sample[1], Arrays.copyOfRange(sample, HEADER, HEADER + FEATURES), payload);
         sendToEnabled(STATUS_EVENT, BiometricsConst.BIO_SUE_SENSOR_COMPLETE);
         // [status][final][length][BIR]
         sendToEnabled(BIR_EVENT, 0, (byte)1, sample.length, sample);
         show("sample of " + finger + " sent");
         capture = 0;
      }
      else if (words[0].equals("lift"))
      {
         finger = null;
         show("sensor free");
      }
      else
      {
         if (!words[0].equals("power"))
            show("commands: finger <who>, lift");
         super.command(words);
      }
   }

   // A verify BIR read from the finger, null for none
   private byte[] read(String who)
   {
      if (who == null)
         return null;
      byte[] features = new byte[FEATURES];
      new Random(who.hashCode()).nextBytes(features);
      for (int i = 0; i < FEATURES; i++)
         features[i] = (byte)Math.max(0, Math.min(255, (features[i] & 0xFF) + noise.nextInt(2 * NOISE + 1) - NOISE));
      return bir(BiometricsConst.BIO_DATA_VERIFY, numbers.get(ALGORITHM), features, new byte[0]);
   }

   private static byte[] bir(int purpose, int algorithm, byte[] features, byte[] payload)
   {
      ByteBuffer bir = ByteBuffer.allocate(HEADER + FEATURES + payload.length);
      return bir.put((byte)purpose).put((byte)algorithm).put(features).put(payload).array();
   }

   // The sum of the feature differences; the largest for what is no BIR
   private static long distance(byte[] a, byte[] b)
   {
      if (a.length < HEADER + FEATURES || b.length < HEADER + FEATURES)
         return 255 * FEATURES;
      long distance = 0;
      for (int i = HEADER; i < HEADER + FEATURES; i++)
         distance += Math.abs((a[i] & 0xFF) - (b[i] & 0xFF));
      return distance;
   }

   // The reference with its features moved half way to the sample's
   private static byte[] adapt(byte[] ref, byte[] sample)
   {
      byte[] adapted = ref.clone();
      for (int i = HEADER; i < HEADER + FEATURES; i++)
         adapted[i] = (byte)(((ref[i] & 0xFF) + (sample[i] & 0xFF)) / 2);
      return adapted;
   }

   // [length][bytes]
   private static byte[] bytes(NCRByteBuffer message, int[] at)
   {
      byte[] bytes = new byte[message.getInteger(at)];
      if (bytes.length > 0)
         message.getData(at, bytes.length, bytes);
      return bytes;
   }
}
