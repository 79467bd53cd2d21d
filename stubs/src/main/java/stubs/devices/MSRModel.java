// Stand-in for a magnetic stripe reader's model layer (MSRService: its numeric properties 100..112,
// the swipe message it reads in handleSwipeEvent, device authentication and updateKey). A person's
// part, typed: "<name> swipe <track1> [<track2> [<track3>]]" swipes a card, each track the characters
// between its sentinels ('_' a space, '-' a blank track, "!1".."!4" a track the reader cannot read:
// start sentinel, end sentinel, parity or LRC error). The reader sends the tracks of TracksToRead:
// decoded, or with DecodeData off as read (ISO 7811 codes with odd parity); with ParseDecodeData on
// it also sends the fields of a bank card (ISO 7813). Device authentication is challenge and
// response: the challenge is 8 random bytes, the response their HMAC-SHA256 under the key that
// updateKey set last (hex; 16 zero bytes at first).
package stubs.devices;

import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.util.NCRByteBuffer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jpos.MSRConst;
import jpos.config.JposEntry;

public class MSRModel extends ModelLayer
{
   // MSRService's numeric property ids (decode, parse, tracks to read, authenticated) and messages
   private static final short DECODE = 103, PARSE = 104, TRACKS = 105, AUTHENTICATED = 107;
   private static final short SWIPE = 100, AUTHENTICATE = 101, DEAUTHENTICATE = 102, CHALLENGE = 104, UPDATE_KEY = 105;
   private static final String SENTINELS = "%?;?;?";

   private byte[] key = new byte[16];
   private byte[] challenge;

   public MSRModel(JposEntry entry)
   {
      super(entry);
      // ISO, JIS-I, JIS-II tracks; encryption; authentication protocol and capability; masking; sentinels
      numbers.put((short)100, 1);
      numbers.put((short)101, 0);
      numbers.put((short)102, 0);
      numbers.put(DECODE, 1);
      numbers.put(PARSE, 1);
      numbers.put(TRACKS, MSRConst.MSR_TR_1_2_3);
      numbers.put((short)106, MSRConst.MSR_DE_NONE);
      numbers.put(AUTHENTICATED, 0);
      numbers.put((short)108, MSRConst.MSR_AP_CHALLENGERESPONSE);
      numbers.put((short)109, MSRConst.MSR_DE_NONE);
      numbers.put((short)110, MSRConst.MSR_DA_OPTIONAL);
      numbers.put((short)111, 0);
      numbers.put((short)112, 1);
      writable.addAll(Arrays.asList(DECODE, PARSE, TRACKS, (short)106));
      // Part number, card authentication, card types, write card type
      strings.put((short)100, module + "-1");
      strings.put((short)101, "");
      strings.put((short)103, "BANK");
      strings.put((short)104, "BANK");
      uposStatistics.put("GoodReadCount", 0);
      uposStatistics.put("FailedReadCount", 0);
   }

   protected boolean deviceMessage(NCRSDAddress partner, short id, int req, NCRByteBuffer message, int[] at)
         throws Exception
   {
      switch (id)
      {
         case AUTHENTICATE:
         case DEAUTHENTICATE:
         {
            // [count][response to the last challenge]: a challenge answers once
            byte[] response = new byte[message.getInteger(at)];
            message.getData(at, response.length, response);
            boolean good = challenge != null && Arrays.equals(response, sign(challenge));
            challenge = null;
            if (good)
               numbers.put(AUTHENTICATED, id == AUTHENTICATE ? 1 : 0);
            show((id == AUTHENTICATE ? "authentication " : "deauthentication ") + (good ? "passed" : "failed"));
            status(partner, req, good ? 0 : NCR_STATUS_E_FAILURE);
            return true;
         }
         case CHALLENGE:
            challenge = new byte[8];
            new SecureRandom().nextBytes(challenge);
            send(partner, MESSAGE_ID_STATUS_RESPONSE, req, 0, challenge.length, challenge);
            return true;
         case UPDATE_KEY:
         {
            // [key: hex, "0x" and separators allowed][key name]
            String hex = message.getString(at).replaceAll("0x|[, ]", "");
            key = new byte[hex.length() / 2];
            for (int i = 0; i < key.length; i++)
               key[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            show("key " + message.getString(at) + " updated");
            status(partner, req, 0);
            return true;
         }
         default:
            return false;
      }
   }

   private byte[] sign(byte[] data) throws Exception
   {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA256"));
      return mac.doFinal(data);
   }

   public synchronized void command(String[] words) throws Exception
   {
      if (!words[0].equals("swipe") || words.length < 2)
      {
         if (!words[0].equals("power"))
            show("commands: swipe <track1> [<track2> [<track3>]] (_ a space, - blank, !1..!4 unreadable)");
         super.command(words);
         return;
      }
      if (powerState != PS_ONLINE)
      {
         show("nothing read: no power");
         return;
      }
      boolean decode = numbers.get(DECODE) != 0;
      String[] tracks = new String[3];
      int[] status = new int[3];
      int bad = 0;
      for (int i = 0; i < 3; i++)
      {
         String track = i + 1 < words.length ? words[i + 1] : "-";
         boolean read = (numbers.get(TRACKS) & 1 << i) != 0;
         status[i] = read && track.matches("![1-4]") ? track.charAt(1) - '0' : 0;
         if (bad == 0 && status[i] != 0)
            bad = i + 1;
         tracks[i] = !read || status[i] != 0 || track.equals("-") ? "" : track.replace('_', ' ');
      }
      Map<String, String> card = new LinkedHashMap<String, String>();
      byte[][] discretionary = {new byte[0], new byte[0]};
      if (numbers.get(PARSE) != 0)
         parse(tracks, card, discretionary);
      // [card type]{[status][count][data][count][encrypted][encrypted length]} x4, 2 discretionary,
      // [count][security information][properties], then the start and end sentinels of each track
      List<Object> fields = new ArrayList<Object>(Arrays.asList(SWIPE, card.isEmpty() ? "" : "BANK"));
      for (int i = 0; i < 4; i++)
      {
         byte[] data = i == 3 ? new byte[0] : decode ? tracks[i].getBytes() : raw(tracks[i], i == 0 ? 6 : 4);
         fields.addAll(Arrays.asList(i == 3 ? 0 : status[i], data.length, data, 0, 0));
      }
      fields.addAll(Arrays.asList(discretionary[0].length, discretionary[0], discretionary[1].length, discretionary[1], 0, card));
      for (int i = 0; i < 8; i++)
         fields.add((byte)(i < 6 ? SENTINELS.charAt(i) : 0));
      if (!sendToEnabled(fields.toArray()))
      {
         show("swiped, but no service enabled the reader");
         return;
      }
      count(uposStatistics, bad == 0 ? "GoodReadCount" : "FailedReadCount");
      show(bad == 0 ? "read " + card : "track " + bad + " unreadable (status " + status[bad - 1] + ")");
   }

   // A track as the head reads it: ISO 7811 codes (track 1: 6 bits from ' ', tracks 2 and 3: 4 bits
   // from '0') with an odd parity bit above them
   private static byte[] raw(String track, int bits)
   {
      byte[] data = new byte[track.length()];
      for (int i = 0; i < data.length; i++)
      {
         int code = track.charAt(i) - (bits == 6 ? ' ' : '0');
         data[i] = (byte)(code | (Integer.bitCount(code) % 2 == 0 ? 1 << bits : 0));
      }
      return data;
   }

   // A bank card: track 1 "B<account>^<surname> [suffix]/<first name> [initial].<title>^<YYMM><service
   // code><discretionary data>", track 2 "<account>=<YYMM><service code><discretionary data>"
   private static void parse(String[] tracks, Map<String, String> card, byte[][] discretionary)
   {
      String[] track1 = tracks[0].startsWith("B") ? tracks[0].substring(1).split("\\^", 3) : new String[0];
      String[] track2 = tracks[1].split("=", 2);
      if (track1.length == 3)
      {
         discretionary[0] = fields(track1[0], track1[2], card);
         String[] names = track1[1].split("/", 2);
         String[] surname = names[0].trim().split(" ", 2);
         String[] given = (names.length > 1 ? names[1] : "").split("\\.", 2);
         String[] first = given[0].trim().split(" ", 2);
         card.put("Surname", surname[0]);
         card.put("Suffix", surname.length > 1 ? surname[1] : "");
         card.put("FirstName", first[0]);
         card.put("MiddleInitial", first.length > 1 ? first[1].substring(0, 1) : "");
         card.put("Title", given.length > 1 ? given[1] : "");
      }
      if (track2.length == 2)
         discretionary[1] = fields(track2[0], track2[1], card);
   }

   // The account number, expiration date and service code (a field read on track 1 stands); returns
   // the discretionary data after them
   private static byte[] fields(String account, String rest, Map<String, String> card)
   {
      card.putIfAbsent("AccountNumber", account);
      card.putIfAbsent("ExpirationDate", rest.substring(0, Math.min(4, rest.length())));
      card.putIfAbsent("ServiceCode", rest.substring(Math.min(4, rest.length()), Math.min(7, rest.length())));
      return rest.substring(Math.min(7, rest.length())).getBytes();
   }
}
