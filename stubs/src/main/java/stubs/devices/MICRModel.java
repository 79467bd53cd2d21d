// Stand-in for a MICR check reader's model layer (MICRService: check actions 0..3 of message 100, the
// exception strings and non-digit settings of its directIO, the data and error messages 600/601). A
// person's part, typed: "<name> insert [<MICR line>]" puts a check in the slot and "<name> remove"
// takes it out. The line is written in E-13B as UnifiedPOS writes it: digits, t transit, o on-us,
// a amount, - dash; '?' is a character the reader cannot read. endInsertion reads it: "[o<serial>o]
// [EPC]t<transit>t<account>o[<serial>][a<amount>a]" (US transit: 9 digits whose check digit holds, bank
// number digits 5 to 8; Canadian: <branch>-<bank>), a business check with the serial number in the
// auxiliary on-us field. A line of another form, or containing an exception string, goes unparsed (raw
// data alone).
package stubs.devices;

import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpos.config.JposEntry;

public class MICRModel extends ModelLayer
{
   private static final short CHECK_ACTION = 100, CLEAR_EXCEPTIONS = 101, CLEAR_CONFIGURED_EXCEPTIONS = 102,
         ADD_EXCEPTION = 103, ACCOUNT_DIGITS = 104, TRANSIT_DIGITS = 105, DATA = 600, ERROR = 601;
   // Model statuses: no check present, check still inserted, bad data, no MICR data, bad check digit
   private static final int NO_CHECK = 206, CHECK_PRESENT = 207, BAD_DATA = 213, NO_DATA = 216, CHECK_DIGIT = 218;
   private static final Pattern LINE = Pattern.compile("(?:o(\\d*)o)?(\\d?)t([\\d-]*)t([\\d-]*)(?:o(\\d*))?(?:a(\\d*)a)?");

   private final Timer timer = new Timer(true);
   // The check in the slot (null: none), and the check action waiting for a person: its service, its
   // result request
   private String check;
   private NCRSDAddress waiting;
   private int waitingResult;
   private int waitingAction;
   private final List<String> exceptions = new ArrayList<String>();
   private final List<String> configuredExceptions = new ArrayList<String>();
   private boolean accountDigits;
   private boolean transitDigits;

   public MICRModel(JposEntry entry)
   {
      super(entry);
      // No validation device
      numbers.put((short)100, 0);
   }

   protected boolean deviceMessage(NCRSDAddress partner, short id, int req, NCRByteBuffer message, int[] at)
         throws Exception
   {
      switch (id)
      {
         case CHECK_ACTION:
            // [ack req][result req][action][timeout]: the ack now, the result once done
            action(partner, req, message.getInteger(at), message.getInteger(at), message.getInteger(at));
            return true;
         case CLEAR_EXCEPTIONS:
            exceptions.clear();
            break;
         case CLEAR_CONFIGURED_EXCEPTIONS:
            configuredExceptions.clear();
            break;
         case ADD_EXCEPTION:
            exceptions.add(message.getString(at));
            break;
         case ACCOUNT_DIGITS:
            accountDigits = message.getBoolean(at);
            break;
         case TRANSIT_DIGITS:
            transitDigits = message.getBoolean(at);
            break;
         default:
            return false;
      }
      status(partner, req, 0);
      return true;
   }

   private void action(NCRSDAddress partner, int req, final int result, final int action, int timeout)
   {
      status(partner, req, 0);
      waiting = null;
      if (action == 0 && check == null || action == 2 && check != null)
      {
         // Wait for a person to insert the check, or to take the ejected one
         waiting = partner;
         waitingResult = result;
         waitingAction = action;
         show(action == 0 ? "insert a check" : "check ejected: take it");
         if (timeout >= 0)
            timer.schedule(new TimerTask()
            {
               public void run()
               {
                  done(action, result, NCR_STATUS_E_TIMEOUT);
               }
            }, timeout);
         return;
      }
      status(partner, result, action == 1 && check == null ? NO_CHECK : action == 3 && check != null ? CHECK_PRESENT : 0);
      if (action == 1 && check != null)
         read(partner);
   }

   // Ends the wait for a person with a status, when it waits for that action (and result request, or -1)
   private synchronized void done(int action, int result, int status)
   {
      if (waiting == null || waitingAction != action || result != -1 && result != waitingResult)
         return;
      status(waiting, waitingResult, status);
      waiting = null;
      if (status != 0)
         show("timed out");
   }

   // Reads the check's MICR line and sends its fields or the error
   private void read(NCRSDAddress partner)
   {
      Matcher line = LINE.matcher(check);
      boolean exception = false;
      for (String string : exceptions)
         exception |= check.contains(string);
      for (String string : configuredExceptions)
         exception |= check.contains(string);
      if (check.isEmpty())
      {
         send(partner, ERROR, NO_DATA, (byte)0);
         show("no MICR data");
         return;
      }
      String transit = "", account = "", bank = "", serial = "", amount = "", epc = "";
      int type = 0, country = 0;
      if (!exception && line.matches())
      {
         transit = transitDigits ? line.group(3).replace("-", "") : line.group(3);
         account = accountDigits ? line.group(4).replace("-", "") : line.group(4);
         serial = line.group(1) != null ? line.group(1) : line.group(5) != null ? line.group(5) : "";
         amount = line.group(6) != null ? line.group(6) : "";
         epc = line.group(2);
         type = line.group(1) != null ? 2 : 1;
         country = line.group(3).matches("\\d{9}") ? 1 : line.group(3).matches("\\d{5}-\\d{3}") ? 2 : 0;
         bank = country == 1 ? line.group(3).substring(4, 8) : country == 2 ? line.group(3).substring(6) : "";
      }
      int status = check.contains("?") ? BAD_DATA : country == 1 && !checkDigit(line.group(3)) ? CHECK_DIGIT : 0;
      // [raw data][account][amount][bank][EPC][serial][transit][check type][country], after the
      // error's status and its flag that the fields follow
      List<Object> fields = new ArrayList<Object>(status == 0 ? Arrays.asList((Object)DATA) : Arrays.asList(ERROR, status, (byte)1));
      fields.addAll(Arrays.asList(check, account, amount, bank, epc, serial, transit, type, country));
      send(partner, fields.toArray());
      show(status == 0 ? "read " + check : "misread " + check + " (status " + status + ")");
   }

   // The ABA routing number check: 3, 7, 1 times its digits in turn sum to a multiple of 10
   private static boolean checkDigit(String transit)
   {
      int sum = 0;
      for (int i = 0; i < 9; i++)
         sum += (transit.charAt(i) - '0') * new int[] {3, 7, 1}[i % 3];
      return sum % 10 == 0;
   }

   public synchronized void command(String[] words) throws Exception
   {
      if (words[0].equals("insert"))
      {
         if (check != null)
         {
            show("a check is in the slot already");
            return;
         }
         check = words.length > 1 ? words[1] : "";
         show("check inserted");
         done(0, -1, 0);
      }
      else if (words[0].equals("remove"))
      {
         show(check == null ? "no check in the slot" : "check taken");
         check = null;
         done(2, -1, 0);
      }
      else
      {
         if (!words[0].equals("power"))
            show("commands: insert [<MICR line>], remove");
         super.command(words);
      }
   }
}
