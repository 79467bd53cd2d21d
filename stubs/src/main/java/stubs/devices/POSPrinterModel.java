// Stand-in for a POS printer's model layer: a journal, a receipt station with a knife and a slip
// station. POSPrinterService sends the requests of INCRPOSPrinterModelLayerConst (package-private
// there: the ids are repeated below) and reads the replies in processDeviceSpecificMessage. The
// capability block (603) describes the stations; a print request is accepted at once (600), then
// printed in turn (1101) or failed (1102) while the cover is open, the receipt has no paper or no slip
// is in; a failed request waits for the service's answer (117: retry or clear). What it prints is shown
// a line at a time under the station's name: text (escape sequences for bitmaps, logos, cuts and line
// feeds carried out, the others dropped), bar codes, bitmap sizes and cuts. A person's part, typed:
// "<name> cover open|close", "<name> paper ok|low|out" (the receipt's paper) and "<name> slip in|out";
// each is told to the services that enabled the printer (1100), and what is not as usual is told
// again to a service as it enables the printer.
package stubs.devices;

import com.norsarel.retail.jpos.services.posprinter.INCRPOSPrinterConst;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.util.NCRByteBuffer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpos.POSPrinterConst;
import jpos.config.JposEntry;

public class POSPrinterModel extends ModelLayer implements POSPrinterConst
{
   // Requests, replies and events of INCRPOSPrinterModelLayerConst
   private static final short GET_STATION_PROPERTY = 100, SET_STATION_PROPERTY = 101, CLEAR_OUTPUT = 102,
         CUT_PAPER = 103, SLIP_ACTION = 104, PRINT_BAR_CODE = 105, PRINT_IMAGE = 106, PRINT_IMMEDIATE = 107,
         PRINT_NORMAL = 108, ROTATE_PRINT = 110, SET_IMAGE = 111, SET_LOGO = 112, TRANSACTION_PRINT = 115,
         VALIDATE_DATA = 116, ERROR_EVENT_COMPLETE = 117, CREATE_BW_IMAGE = 118, SUPPORTS_BAR_CODE = 119,
         SUPPORTS_CHARACTER_SET = 120, SUPPORTS_TEXT_ROTATION = 121, GET_STATIC_PROPERTIES = 122,
         PAGE_MODE_PRINT = 125, PARTIAL_DATA = 126, PARTIAL_BITMAP = 130;
   private static final short QUEUED_RESPONSE = 600, BOOLEAN_RESPONSE = 601, CREATE_IMAGE_RESPONSE = 602,
         STATIC_PROPERTIES_RESPONSE = 603, STATUS_CHANGE_EVENT = 1100, REQUEST_COMPLETE_EVENT = 1101,
         ERROR_EVENT = 1102;
   // Numeric properties: the character set, the printer status (INCRPOSPrinterConst PTRSTAT_ bits), the
   // page mode station; and those the service sets (rotate special, bar code width, character set, bitmap
   // type, map mode, async block size, QR model, level and size, Thai compensation, page mode ones)
   private static final short CHARACTER_SET = 102, PRINTER_STATUS = 106, PAGE_MODE_STATION = 125;
   private static final short[] SETTABLE = {100, 101, 102, 103, 105, 110, 121, 122, 123, 124, 125, 126, 127, 128};
   // Status changes (1100) and failures
   private static final int COVER_OPEN = 1, COVER_CLOSED = 2, REC_PAPER_OK = 3, SLP_PAPER_OK = 6, SLP_PAPER_EMPTY = 8;
   private static final int DEVICE_OFFLINE = 203, SLIP_EMPTY = 206, SLIP_STILL_INSERTED = 207,
         INVALID_SLIP_ACTION = 208, STATUS_COVER_OPEN = 209, RECEIPT_EMPTY = 211, IMAGE_TOO_WIDE = 214,
         BAD_BARCODE_DATA = 227, QR_INVALID_BARCODE_DATA = 230, QR_TOO_MANY_CHARACTERS = 231;

   private static final String[] STATIONS = {"journal", "receipt", "slip"};
   // The stations of a model station code: 0..2 alone, 3..5 the pairs
   private static final int[][] CODES = {{0}, {1}, {2}, {0, 1}, {0, 2}, {1, 2}};
   private static final String[] LINE_CHARS = {"40", "42,56", "60,80"};
   private static final List<String> PAPER = Arrays.asList("ok", "low", "out");
   private static final List<Integer> SYMBOLOGIES = Arrays.asList(PTR_BCS_UPCA, PTR_BCS_UPCE, PTR_BCS_EAN8,
         PTR_BCS_EAN13, PTR_BCS_Code39, PTR_BCS_Code128, PTR_BCS_QRCODE);
   private static final List<Integer> CHARACTER_SETS = Arrays.asList(437, 850, 1252);
   private static final Pattern ESCAPE = Pattern.compile("\u001b\\|(\\d*)([a-z]*[A-Z])");
   // Escape sequences of character style and alignment: carried out on paper, not shown here
   private static final List<String> STYLES = Arrays.asList("N", "C", "bC", "uC", "iC", "rC", "hC", "vC", "sC", "lA",
         "cA", "rA");

   // Station properties 1..11 (STN_NUM_PROP_ID_): characters a line, sideways, letter quality, line
   // height, spacing and width (dots), minimum line characters, sideways characters and lines,
   // rotation (1: none) and in a transaction
   private final int[][] props = {
         {0, 40, 0, 0, 24, 30, 320, 0, 0, 0, 1, 0},
         {0, 42, 0, 0, 24, 30, 512, 0, 30, 10, 1, 0},
         {0, 60, 0, 0, 24, 30, 640, 0, 40, 15, 1, 0}};
   private boolean coverOpen;
   private int receiptPaper;
   private boolean slipIn;
   // A begin insertion or removal that waits for the person: [action, completion request]
   private NCRSDAddress slipWaiter;
   private int[] slipWait;
   // Requests in turn; the first waits for the service's answer while held
   private final LinkedList<Job> queue = new LinkedList<Job>();
   private boolean held;
   // Images made for printing by handle: [station, width, height]; those stored by "station/number"
   private final Map<Integer, int[]> images = new HashMap<Integer, int[]>();
   private final Map<String, int[]> bitmaps = new HashMap<String, int[]>();
   private int nextImage = 1;
   private final String[] logos = {"", ""};
   private String partialData = "";
   private final ByteArrayOutputStream partialBitmap = new ByteArrayOutputStream();
   // Lines held per station while rotated and while in a transaction; the page while in page mode
   private final List<List<String>> rotated = new ArrayList<List<String>>();
   private final List<List<String>> transaction = new ArrayList<List<String>>();
   private List<String> page;

   private static final class Job
   {
      final NCRSDAddress partner;
      final int done;
      final int station;
      final Runnable print;

      Job(NCRSDAddress partner, int done, int station, Runnable print)
      {
         this.partner = partner;
         this.done = done;
         this.station = station;
         this.print = print;
      }
   }

   public POSPrinterModel(JposEntry entry)
   {
      super(entry);
      for (short prop : SETTABLE)
      {
         numbers.put(prop, 0);
         writable.add(prop);
      }
      numbers.put(CHARACTER_SET, 437);
      numbers.put(PAGE_MODE_STATION, 1);
      numbers.put(PRINTER_STATUS, printerStatus());
      for (int station = 0; station < 3; station++)
      {
         rotated.add(new ArrayList<String>());
         transaction.add(new ArrayList<String>());
      }
      for (String statistic : new String[] {"JournalLinePrintedCount", "ReceiptLinePrintedCount",
            "SlipLinePrintedCount", "BarcodePrintedCount", "PaperCutCount", "FormInsertionCount"})
         uposStatistics.put(statistic, 0);
   }

   public synchronized void messageReceived(NCRSDAddress partner, NCRSDAddress myAddress, NCRByteBuffer message,
         int nProxyRequestID, int nProviderResponseID)
   {
      short id = message.getShortInteger(new int[1]);
      if (claimedBy == null || claimedBy.equals(partner))
      {
         // What is not as usual reaches a service as it enables the printer, ahead of the reply
         if (id == MESSAGE_ID_ENABLE_DEVICE)
            for (int status : new int[] {coverOpen ? COVER_OPEN : 0, receiptPaper == 0 ? 0 : REC_PAPER_OK + receiptPaper,
                  slipIn ? 0 : SLP_PAPER_EMPTY})
               if (status != 0)
                  send(partner, STATUS_CHANGE_EVENT, status);
         // Released, the printer drops the output, modes and character set of the service that had it
         if (id == MESSAGE_ID_FREE_RESOURCES || id == MESSAGE_ID_TERMINATE_MODEL)
            reset();
      }
      super.messageReceived(partner, myAddress, message, nProxyRequestID, nProviderResponseID);
   }

   private void reset()
   {
      queue.clear();
      held = false;
      page = null;
      slipWaiter = null;
      numbers.put(CHARACTER_SET, 437);
      for (int station = 0; station < 3; station++)
      {
         props[station][10] = 1;
         props[station][11] = 0;
         rotated.get(station).clear();
         transaction.get(station).clear();
      }
   }

   protected boolean deviceMessage(NCRSDAddress partner, short id, int req, NCRByteBuffer message, int[] at)
         throws Exception
   {
      switch (id)
      {
         case GET_STATIC_PROPERTIES:
            send(partner, capabilities(req));
            return true;
         case GET_STATION_PROPERTY:
         {
            // A pair of stations answers the larger of their values (rotated, in a transaction)
            int code = message.getByte(at);
            short prop = message.getShortInteger(at);
            boolean known = prop > 0 && prop < 12;
            int value = 0;
            for (int station : CODES[code])
               value = known ? Math.max(value, props[station][prop]) : 0;
            send(partner, MESSAGE_ID_NUMERIC_RESPONSE, req, known ? 0 : NCR_STATUS_E_INVALID_PROPERTY_ID, value);
            return true;
         }
         case SET_STATION_PROPERTY:
         {
            int station = message.getByte(at);
            short prop = message.getShortInteger(at);
            int value = message.getInteger(at);
            // Characters a line from the station's list; letter quality, line height and spacing, minimum characters
            boolean valid = station < 3 && (prop == 1 ? Arrays.asList(LINE_CHARS[station].split(",")).contains("" + value)
                  : prop == 3 || prop == 4 || prop == 5 || prop == 7);
            if (valid)
            {
               props[station][prop] = value;
               show(STATIONS[station] + " property " + prop + " = " + value);
            }
            status(partner, req, valid ? 0 : NCR_STATUS_E_ILLEGAL);
            return true;
         }
         case SUPPORTS_BAR_CODE:
         {
            int station = message.getByte(at);
            return answer(partner, req, (station == 1 || station == 2) && SYMBOLOGIES.contains(message.getInteger(at)));
         }
         case SUPPORTS_CHARACTER_SET:
            return answer(partner, req, CHARACTER_SETS.contains(message.getInteger(at)));
         case SUPPORTS_TEXT_ROTATION:
         {
            // [station][ROT_SUPP_ bits]: the journal prints upright only
            int station = message.getByte(at);
            return answer(partner, req, station < 3 && (message.getInteger(at) & (station == 0 ? 1 : 15)) != 0);
         }
         case PARTIAL_DATA:
            partialData += message.getString(at);
            break;
         case PARTIAL_BITMAP:
            partialBitmap.write(bytes(message, at));
            break;
         case CREATE_BW_IMAGE:
         {
            // [station][target width (-11, -21: as it is)][width][height][alignment]: the size it prints at
            int station = message.getByte(at);
            int target = message.getInteger(at);
            int width = message.getInteger(at);
            int height = message.getInteger(at);
            height = target < 0 ? height : (int)Math.round((double)height * target / width);
            width = target < 0 ? width : target;
            boolean fits = station < 3 && width <= props[station][6];
            if (fits)
               images.put(nextImage, new int[] {station, width, height});
            send(partner, CREATE_IMAGE_RESPONSE, req, fits ? 0 : IMAGE_TOO_WIDE, width, height, fits ? nextImage++ : 0);
            return true;
         }
         case SET_IMAGE:
         {
            // [station][number - 1][handle (0: clear)][count][bits]
            int station = message.getByte(at);
            String number = station + "/" + (message.getInteger(at) + 1);
            final int[] image = images.remove(message.getInteger(at));
            if (image == null)
               bitmaps.remove(number);
            else
            {
               bytes(message, at);
               bitmaps.put(number, image);
               show(STATIONS[station] + ": bitmap " + number.substring(2) + " stored, " + image[1] + "x" + image[2]);
            }
            break;
         }
         case SET_LOGO:
         {
            boolean top = message.getBoolean(at);
            logos[top ? 0 : 1] = decode(message.getString(at));
            show((top ? "top" : "bottom") + " logo set");
            break;
         }
         case VALIDATE_DATA:
         {
            int code = message.getByte(at);
            String data = decode(message.getString(at));
            boolean valid = true;
            for (int station : CODES[code])
               valid &= render(station, data, true) != null;
            status(partner, req, valid ? 0 : NCR_STATUS_E_ILLEGAL);
            return true;
         }
         case CLEAR_OUTPUT:
            cleared();
            break;
         case ERROR_EVENT_COMPLETE:
            // The service's answer to a failure: retry (1) the held request, or clear (0) the output
            status(partner, req, 0);
            held = false;
            if (message.getInteger(at) == 0)
               cleared();
            drain();
            return true;
         case SLIP_ACTION:
            slipAction(partner, req, message.getInteger(at), message.getInteger(at));
            return true;
         default:
            return queued(partner, id, req, message.getInteger(at), message, at);
      }
      status(partner, req, 0);
      return true;
   }

   // The requests printed in turn: [request][completion request]...
   private boolean queued(NCRSDAddress partner, short id, int req, int done, NCRByteBuffer message, int[] at)
         throws Exception
   {
      switch (id)
      {
         case PRINT_NORMAL:
         case PRINT_IMMEDIATE:
         {
            int code = message.getByte(at);
            String data = decode(partialData + message.getString(at));
            partialData = "";
            return queue(new Job(partner, done, code, () -> {
               for (int station : CODES[code])
                  output(station, lines(render(station, data, false)));
            }), req, 0, id == PRINT_IMMEDIATE);
         }
         case PRINT_BAR_CODE:
         {
            // [station][data][symbology][height][width][alignment][text position]
            int station = message.getByte(at);
            String data = decode(message.getString(at));
            int symbology = message.getInteger(at);
            String line = "[barcode " + symbology + " " + data + ", height " + message.getInteger(at) + ", width "
                  + message.getInteger(at) + "]";
            return queue(new Job(partner, done, station, () -> {
               output(station, Collections.singletonList(line));
               count(uposStatistics, "BarcodePrintedCount");
            }), req, barcodeFault(symbology, data), false);
         }
         case PRINT_IMAGE:
         {
            // [handle][count][bits], after the bits sent ahead: one bit a dot
            int[] image = images.remove(message.getInteger(at));
            partialBitmap.write(bytes(message, at));
            boolean whole = image != null && partialBitmap.size() == (image[1] * image[2] + 7) / 8;
            partialBitmap.reset();
            return queue(new Job(partner, done, whole ? image[0] : -1,
                  () -> output(image[0], Collections.singletonList("[bitmap " + image[1] + "x" + image[2] + "]"))),
                  req, whole ? 0 : NCR_STATUS_E_ILLEGAL, false);
         }
         case CUT_PAPER:
         {
            int percent = message.getInteger(at);
            return queue(new Job(partner, done, 1, () -> output(1, Collections.singletonList(cut(percent)))), req, 0,
                  false);
         }
         case ROTATE_PRINT:
         {
            // Lines printed while rotated come out as the rotation ends (PTR_RP_NORMAL)
            int station = message.getByte(at);
            int rotation = message.getInteger(at);
            return queue(new Job(partner, done, rotation == PTR_RP_NORMAL ? station : -1, () -> {
               String turn = props[station][10] == PTR_RP_RIGHT90 ? "right 90"
                     : props[station][10] == PTR_RP_LEFT90 ? "left 90" : "upside down";
               List<String> lines = new ArrayList<String>();
               for (String line : rotated.get(station))
                  lines.add("(" + turn + ") " + line);
               rotated.get(station).clear();
               props[station][10] = rotation;
               output(station, lines);
            }), req, 0, false);
         }
         case TRANSACTION_PRINT:
         {
            // Lines printed in a transaction come out as it ends
            int code = message.getByte(at);
            boolean start = message.getBoolean(at);
            return queue(new Job(partner, done, start ? -1 : code, () -> {
               for (int station : CODES[code])
               {
                  List<String> lines = new ArrayList<String>(transaction.get(station));
                  transaction.get(station).clear();
                  props[station][11] = start ? 1 : 0;
                  output(station, lines);
               }
            }), req, 0, false);
         }
         case PAGE_MODE_PRINT:
         {
            // PTR_PM_PAGE_MODE starts a page on the page mode station, PTR_PM_PRINT_SAVE prints it and
            // keeps it, PTR_PM_NORMAL prints it and ends page mode, PTR_PM_CANCEL drops it
            int control = message.getInteger(at);
            int station = numbers.get(PAGE_MODE_STATION);
            boolean prints = control == PTR_PM_PRINT_SAVE || control == PTR_PM_NORMAL;
            return queue(new Job(partner, done, prints ? station : -1, () -> {
               List<String> lines = page;
               page = null;
               if (prints)
                  output(station, lines);
               if (control == PTR_PM_PAGE_MODE || control == PTR_PM_PRINT_SAVE)
                  page = control == PTR_PM_PAGE_MODE ? new ArrayList<String>() : lines;
            }), req, control == PTR_PM_PAGE_MODE || page != null && control <= PTR_PM_CANCEL ? 0 : NCR_STATUS_E_ILLEGAL,
                  false);
         }
         default:
            return false;
      }
   }

   /**
    * Accepts a request (600: [status][accepted]) unless refused, then prints it in turn; an
    * immediate one goes ahead of the others and is not held when it fails.
    */
   private boolean queue(Job job, int req, int refusal, boolean immediate)
   {
      if (refusal == 0 && powerState != PS_ONLINE)
         refusal = DEVICE_OFFLINE;
      send(job.partner, QUEUED_RESPONSE, req, refusal, (byte)(refusal == 0 ? 1 : 0));
      if (refusal != 0)
         show("refused: status " + refusal);
      else if (immediate)
         attempt(job);
      else
      {
         queue.add(job);
         drain();
      }
      return true;
   }

   private void drain()
   {
      while (!held && !queue.isEmpty())
         if (attempt(queue.peek()))
            queue.remove();
         else
            held = true;
   }

   // Prints a request (1101) or tells why it cannot (1102: [status][model station])
   private boolean attempt(Job job)
   {
      for (int station : job.station < 0 ? new int[0] : CODES[job.station])
      {
         int fault = coverOpen ? STATUS_COVER_OPEN : station == 1 && receiptPaper == 2 ? RECEIPT_EMPTY
               : station == 2 && !slipIn ? SLIP_EMPTY : 0;
         if (fault != 0)
         {
            send(job.partner, ERROR_EVENT, job.done, fault, station);
            show(STATIONS[station] + ": cannot print, " + (coverOpen ? "cover open" : station == 1 ? "no paper" : "no slip"));
            return false;
         }
      }
      job.print.run();
      send(job.partner, REQUEST_COMPLETE_EVENT, job.done, 0);
      return true;
   }

   private void cleared()
   {
      queue.clear();
      held = false;
      show("output cleared");
   }

   // Where printed lines go: the page in page mode, else held while rotated or in a transaction, else onto the paper
   private void output(int station, List<String> lines)
   {
      if (page != null && station == numbers.get(PAGE_MODE_STATION))
         page.addAll(lines);
      else if (props[station][10] != PTR_RP_NORMAL)
         rotated.get(station).addAll(lines);
      else if (props[station][11] != 0)
         transaction.get(station).addAll(lines);
      else
         for (String line : lines)
         {
            show(STATIONS[station] + ": " + line);
            count(uposStatistics, Character.toUpperCase(STATIONS[station].charAt(0)) + STATIONS[station].substring(1)
                  + "LinePrintedCount");
         }
   }

   /**
    * What text prints as on a station, escape sequences carried out: a stored bitmap (ESC|#B), a logo
    * (ESC|tL, ESC|bL), a cut (ESC|#P, #fP, #sP; the receipt's) and line feeds (ESC|#lF). With strict
    * set, null when it holds any other sequence than those and the styles, or one the station cannot
    * carry out; else those are dropped.
    */
   private String render(int station, String text, boolean strict)
   {
      StringBuilder out = new StringBuilder();
      Matcher escape = ESCAPE.matcher(text);
      int at = 0;
      while (escape.find())
      {
         out.append(text, at, escape.start());
         at = escape.end();
         String code = escape.group(2);
         int n = escape.group(1).length() == 0 ? -1 : Integer.parseInt(escape.group(1));
         int[] bitmap = bitmaps.get(station + "/" + n);
         if (code.equals("B") && station != 0)
            own(out, bitmap == null ? "" : "[bitmap " + n + " " + bitmap[1] + "x" + bitmap[2] + "]");
         else if (code.equals("tL") || code.equals("bL"))
            out.append(render(station, logos[code.equals("tL") ? 0 : 1], false));
         else if (code.matches("[fs]?P") && station == 1)
            own(out, cut(n < 0 ? 100 : n));
         else if (code.equals("lF"))
            for (int i = Math.max(n, 1); i > 0; i--)
               out.append('\n');
         else if (strict && !STYLES.contains(code))
            return null;
      }
      return out.append(text.substring(at)).toString();
   }

   // Adds a line of its own
   private static void own(StringBuilder out, String line)
   {
      if (out.length() > 0 && out.charAt(out.length() - 1) != '\n')
         out.append('\n');
      out.append(line).append('\n');
   }

   private static List<String> lines(String text)
   {
      List<String> lines = new ArrayList<String>(Arrays.asList(text.split("\n", -1)));
      if (text.length() == 0 || text.endsWith("\n"))
         lines.remove(lines.size() - 1);
      return lines;
   }

   private String cut(int percent)
   {
      count(uposStatistics, "PaperCutCount");
      return "--- cut " + percent + "% ---";
   }

   // The characters the service sent, one a byte, as the printer's character set reads them
   private String decode(String data) throws Exception
   {
      byte[] bytes = new byte[data.length()];
      for (int i = 0; i < bytes.length; i++)
         bytes[i] = (byte)data.charAt(i);
      return new String(bytes, "Cp" + numbers.get(CHARACTER_SET));
   }

   // Data a bar code cannot carry: UPC and EAN want their count of digits, QR codes 1 to 2953 characters
   private static int barcodeFault(int symbology, String data)
   {
      String[] digits = {"\\d{11,12}", "\\d{6,8}", "\\d{7,8}", "\\d{12,13}"};
      if (symbology >= PTR_BCS_UPCA && symbology <= PTR_BCS_EAN13)
         return data.matches(digits[symbology - PTR_BCS_UPCA]) ? 0 : BAD_BARCODE_DATA;
      if (symbology == PTR_BCS_QRCODE)
         return data.length() == 0 ? QR_INVALID_BARCODE_DATA : data.length() > 2953 ? QR_TOO_MANY_CHARACTERS : 0;
      return data.length() == 0 ? BAD_BARCODE_DATA : 0;
   }

   private static byte[] bytes(NCRByteBuffer message, int[] at)
   {
      byte[] bytes = new byte[message.getInteger(at)];
      message.getData(at, bytes.length, bytes);
      return bytes;
   }

   private boolean answer(NCRSDAddress partner, int req, boolean yes)
   {
      send(partner, BOOLEAN_RESPONSE, req, 0, (byte)(yes ? 1 : 0));
      return true;
   }

   /**
    * The capability block (PrinterInfo and StationInfo read it in this order): the printer's, then a
    * block a station (journal, receipt, slip) and the kiosk's, which it is not.
    */
   private Object[] capabilities(int req)
   {
      List<Object> fields = new ArrayList<Object>(Arrays.<Object>asList(STATIC_PROPERTIES_RESPONSE, req, 0));
      // Audible tone, concurrent journal-receipt, journal-slip, receipt-slip, cover sensor, full slip,
      // MICR, knife, slip flip, transactions; bar code widths default, maximum, minimum; buffer; character sets; fonts
      flags(fields, false, true, false, false, true, false, false, true, false, true);
      fields.addAll(Arrays.<Object>asList(2, 6, 1, 4096, 437, "437,850,1252", ""));
      for (int station = 0; station < 3; station++)
      {
         boolean graphic = station != 0;
         // Present; alternate colour, bar codes, bold, double high, wide, both, images, italic, left 90, right 90,
         // 180, four cartridge sensors, paper low and out sensors, stamp, underline
         flags(fields, true, false, graphic, true, true, true, true, graphic, graphic, graphic, graphic, graphic,
               false, false, false, false, station == 1, station != 0, false, true);
         fields.addAll(Arrays.<Object>asList(0, LINE_CHARS[station], graphic ? "0,R90,L90,180" : ""));
      }
      flags(fields, false, false, false, false, false, false, false, false, false, false);
      fields.addAll(Arrays.<Object>asList(0, 0, (byte)0));
      return fields.toArray();
   }

   private static void flags(List<Object> fields, boolean... flags)
   {
      for (boolean flag : flags)
         fields.add((byte)(flag ? 1 : 0));
   }

   /**
    * Slip actions (SA_): the acknowledgement now, the completion (1101) once done. Beginning an
    * insertion (0) or a removal (2) waits for the person to put a slip in or take it out; ending an
    * insertion (1) needs a slip in, ending a removal (3) none.
    */
   private void slipAction(NCRSDAddress partner, int req, int done, int action)
   {
      status(partner, req, 0);
      if (action == 0 && !slipIn || action == 2 && slipIn)
      {
         slipWaiter = partner;
         slipWait = new int[] {action, done};
         show(action == 0 ? "slip: insert a form" : "slip: take the form out");
         return;
      }
      send(partner, REQUEST_COMPLETE_EVENT, done, action == 0 || action == 2 ? 0 : action == 1 ? slipIn ? 0 : SLIP_EMPTY
            : action == 3 ? slipIn ? SLIP_STILL_INSERTED : 0 : INVALID_SLIP_ACTION);
   }

   private int printerStatus()
   {
      return (powerState == PS_ONLINE ? 0 : INCRPOSPrinterConst.PTRSTAT_OFF_STATE)
            | (coverOpen ? INCRPOSPrinterConst.PTRSTAT_COVER_OPEN : 0)
            | (receiptPaper == 2 ? INCRPOSPrinterConst.PTRSTAT_REC_EMPTY : 0)
            | (receiptPaper == 1 ? INCRPOSPrinterConst.PTRSTAT_REC_LOW : 0)
            | (slipIn ? INCRPOSPrinterConst.PTRSTAT_SLP_SELECTED : INCRPOSPrinterConst.PTRSTAT_SLP_EMPTY);
   }

   public synchronized void command(String[] words) throws Exception
   {
      String what = words[0] + (words.length > 1 ? " " + words[1] : "");
      int status;
      if (what.matches("cover (open|close)"))
      {
         coverOpen = words[1].equals("open");
         status = coverOpen ? COVER_OPEN : COVER_CLOSED;
      }
      else if (what.matches("paper (ok|low|out)"))
      {
         receiptPaper = PAPER.indexOf(words[1]);
         status = REC_PAPER_OK + receiptPaper;
      }
      else if (what.matches("slip (in|out)"))
      {
         slipIn = words[1].equals("in");
         status = slipIn ? SLP_PAPER_OK : SLP_PAPER_EMPTY;
         if (slipIn)
            count(uposStatistics, "FormInsertionCount");
         // A begin insertion or removal waiting for it is done
         if (slipWaiter != null && slipWait[0] == (slipIn ? 0 : 2))
         {
            send(slipWaiter, REQUEST_COMPLETE_EVENT, slipWait[1], 0);
            slipWaiter = null;
         }
      }
      else
      {
         if (!words[0].matches("power|health"))
            show("commands: cover open|close, paper ok|low|out, slip in|out");
         super.command(words);
         numbers.put(PRINTER_STATUS, printerStatus());
         return;
      }
      numbers.put(PRINTER_STATUS, printerStatus());
      sendToEnabled(STATUS_CHANGE_EVENT, status);
      show(what.replace("close", "closed").replace("paper", "receipt paper"));
   }
}
