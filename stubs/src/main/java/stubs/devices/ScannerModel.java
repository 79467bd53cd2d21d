// Stand-in for a scanner's model layer (INCRScannerModelLayerProviderConst; ScannerService reads the
// replies in processDeviceSpecificMessage). A person's part, typed: "<name> scan <data> [type]" reads a
// label (type: a number or a ScannerConst SCAN_SDT_ name such as EAN13; sent decoded, with its label
// and type, while DecodeData is set) and "<name> error [code]" reports a device error (INCRScannerConst,
// default 200: data loss). The scanner's own requests: reset, status, ROM, raw output, tones, counters,
// program, suspend and start, and the customer scanner.
package stubs.devices;

import com.norsarel.retail.jpos.services.scanner.INCRScannerModelLayerProviderConst;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.util.NCRByteBuffer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jpos.ScannerConst;
import jpos.config.JposEntry;

public class ScannerModel extends ModelLayer implements INCRScannerModelLayerProviderConst
{
   private boolean suspended;
   private boolean tone = true;
   private boolean mode3;
   private String program = "";
   // Read counters: good, no read, overprint, underprint, missed margin (114..118)
   private final int[] reads = new int[5];
   private final Set<Integer> customerScanners = new HashSet<Integer>();
   private final byte[] rom;

   public ScannerModel(JposEntry entry)
   {
      super(entry);
      numbers.put(NUM_PROP_ID_DECODE_DATA, 0);
      writable.add(NUM_PROP_ID_DECODE_DATA);
      // CommunicationErrorCount stays 0 in this stub, since nothing here counts errors, whereas a
      // UPOS device counts its communication failures in it.
      uposStatistics.put("CommunicationErrorCount", 0);
      uposStatistics.put("GoodScanCount", 0);
      rom = ("ROM " + module + " firmware 1.0").getBytes();
   }

   protected boolean deviceMessage(NCRSDAddress partner, short id, int req, NCRByteBuffer message, int[] at)
         throws Exception
   {
      switch (id)
      {
         case MESSAGE_ID_SCAN_RESET:
            // [initial req][main req]: the status now, the completion (127) once reset
            int main = message.getInteger(at);
            status(partner, req, 0);
            suspended = false;
            show("reset");
            send(partner, MESSAGE_ID_REQUEST_COMPLETE_EVENT, main);
            return true;
         case MESSAGE_ID_SCAN_STATUS:
            return bytes(partner, MESSAGE_ID_BYTE_ARRAY_RESPONSE, req, "power=" + (powerState == PS_ONLINE ? "on" : "off") + " suspended=" + suspended
                  + " tone=" + tone);
         case MESSAGE_ID_SCAN_READROM:
         {
            int address = message.getInteger(at);
            if (address < 0 || address >= rom.length)
            {
               status(partner, req, NCR_STATUS_E_ILLEGAL);
               return true;
            }
            return bytes(partner, MESSAGE_ID_BYTE_ARRAY_RESPONSE, req, Arrays.copyOfRange(rom, address, Math.min(rom.length, address + 16)));
         }
         case MESSAGE_ID_SCAN_ROM_VERSION:
            // The version is always "1.0" in this stub, while a real scanner reports the one its
            // firmware holds.
            return bytes(partner, MESSAGE_ID_BYTE_ARRAY_RESPONSE, req, "1.0");
         case MESSAGE_ID_SCAN_DIRECT:
         {
            // Raw output: the scanner's acknowledgement, in as many bytes as it was sent (the
            // service copies the answer back into the caller's array)
            byte[] sent = message.getString(at).getBytes();
            return bytes(partner, MESSAGE_ID_BYTE_ARRAY_RESPONSE, req, Arrays.copyOf(("ACK " + new String(sent)).getBytes(), sent.length));
         }
         case MESSAGE_ID_SCAN_NOT_ON_FILE:
            // Here the tone only appears as a shown line, as does the beep below, where a real
            // scanner sounds them.
            show("not-on-file tone");
            break;
         case MESSAGE_ID_SCAN_SUSPEND:
         case MESSAGE_ID_SCAN_START:
            suspended = id == MESSAGE_ID_SCAN_SUSPEND;
            show(suspended ? "suspended" : "started");
            break;
         case MESSAGE_ID_SCAN_PROGRAM:
            program = message.getString(at);
            show("programmed: " + program);
            break;
         case MESSAGE_ID_SCAN_DEVICEINFO:
            return bytes(partner, MESSAGE_ID_BYTE_ARRAY_RESPONSE, req, strings.get(STR_PROP_ID_PHYSICAL_DEVICE_NAME));
         case MESSAGE_ID_SCAN_CONFIGINFO:
            return bytes(partner, MESSAGE_ID_BYTE_ARRAY_RESPONSE, req, "decode=" + numbers.get(NUM_PROP_ID_DECODE_DATA) + " mode3=" + mode3
                  + " program=" + program);
         case MESSAGE_ID_TONE_BEEP:
            if (tone)
               show("beep");
            break;
         case MESSAGE_ID_TONE_ENABLE:
         case MESSAGE_ID_TONE_DISABLE:
            tone = id == MESSAGE_ID_TONE_ENABLE;
            break;
         case MESSAGE_ID_PACESETTER_READ_GOOD:
         case MESSAGE_ID_PACESETTER_READ_NO_READS:
         case MESSAGE_ID_PACESETTER_READ_OVERPRINT:
         case MESSAGE_ID_PACESETTER_READ_UNDERPRINT:
         case MESSAGE_ID_PACESETTER_READ_MISS_MARGIN:
            // Only the good-read count ever rises in this stub, so the no-read, overprint,
            // underprint and missed-margin counts always answer 0, where a real scanner counts
            // those reads.
            send(partner, MESSAGE_ID_INTEGER_RESPONSE, req, 0, reads[id - MESSAGE_ID_PACESETTER_READ_GOOD]);
            return true;
         case MESSAGE_ID_PACESETTER_RESET:
            Arrays.fill(reads, 0);
            break;
         case MESSAGE_ID_PACESETTER_ENABLE_MODE_3:
         case MESSAGE_ID_PACESETTER_DISABLE_MODE_3:
            mode3 = id == MESSAGE_ID_PACESETTER_ENABLE_MODE_3;
            break;
         case MESSAGE_ID_CS_ENABLE:
            customerScanners.add(message.getInteger(at));
            break;
         case MESSAGE_ID_CS_DISABLE:
            customerScanners.remove(message.getInteger(at));
            break;
         case MESSAGE_ID_CS_STATUS:
         {
            int scanner = message.getInteger(at);
            return bytes(partner, MESSAGE_ID_BYTE_ARRAY_RESPONSE, req, "customer scanner " + scanner + (customerScanners.contains(scanner) ? " enabled" : " disabled"));
         }
         default:
            return false;
      }
      status(partner, req, 0);
      return true;
   }

   // The ScannerConst SCAN_SDT_ value of a symbology name, whatever its case (Code128: SCAN_SDT_Code128)
   private static int symbology(String name) throws Exception
   {
      for (Field field : ScannerConst.class.getFields())
         if (field.getName().equalsIgnoreCase("SCAN_SDT_" + name))
            return field.getInt(null);
      throw new IllegalArgumentException("no symbology " + name);
   }

   public synchronized void command(String[] words) throws Exception
   {
      if (words[0].equals("scan") && words.length > 1)
      {
         if (powerState != PS_ONLINE || suspended)
         {
            show("nothing read: " + (suspended ? "suspended" : "no power"));
            return;
         }
         String type = words.length > 2 ? words[2] : "0";
         int symbology = type.matches("\\d+") ? Integer.parseInt(type) : symbology(type);
         byte[] data = words[1].getBytes();
         boolean decode = numbers.get(NUM_PROP_ID_DECODE_DATA) != 0;
         byte[] label = decode ? data : new byte[0];
         // [status][symbology][count][data][count][label]
         if (!sendToEnabled(MESSAGE_ID_DATA_EVENT, 0, decode ? symbology : ScannerConst.SCAN_SDT_UNKNOWN, data.length, data,
               label.length, label))
         {
            show("read " + words[1] + ", but no service enabled the scanner");
            return;
         }
         reads[0]++;
         count(uposStatistics, "GoodScanCount");
         show("read " + words[1]);
      }
      else if (words[0].equals("error"))
      {
         int code = words.length > 1 ? Integer.parseInt(words[1]) : 200;
         sendToEnabled(MESSAGE_ID_ERROR_EVENT, code);
         show("error " + code);
      }
      else
      {
         if (!words[0].equals("power") && !words[0].equals("health"))
            show("commands: scan <data> [type], error [code]");
         super.command(words);
      }
   }
}
