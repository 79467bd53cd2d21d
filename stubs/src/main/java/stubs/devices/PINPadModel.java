// Stand-in for a PIN pad's model layer (PINPadService: its string properties 100..104 and numeric
// properties 100..104, enable PIN entry and end EFT transaction, the PIN data message 600). Once a
// service enables PIN entry, the pad shows the transaction and a person types "<name> pin <digits>"
// (MinimumPINLength to MaximumPINLength digits, else the pad refuses them). What the pad sends is its
// data format, in the clear (this stand-in encrypts nothing): EncryptedPIN is the ISO 9564 format 0
// PIN block in hex (the PIN field XOR the rightmost 12 digits of AccountNumber before its check digit)
// and AdditionalSecurityInformation the DUKPT key serial number in hex (the pad's key set and device
// ids, then a counter of the PINs entered).
package stubs.devices;

import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.util.NCRByteBuffer;

import java.math.BigDecimal;
import java.util.Arrays;

import jpos.PINPadConst;
import jpos.config.JposEntry;

public class PINPadModel extends ModelLayer
{
   // PINPadService's string ids, numeric ids and messages
   private static final short ACCOUNT = 100, AMOUNT = 101, MERCHANT = 102, TERMINAL = 103, SYSTEM = 104;
   private static final short MAX = 100, MIN = 101, ENTRY_ENABLED = 102, TYPE = 103, HOST = 104;
   private static final short ENABLE_PIN_ENTRY = 100, END_EFT_TRANSACTION = 101, PIN_DATA = 600;

   // The service that enabled PIN entry, and the PINs entered so far
   private NCRSDAddress entry;
   private int counter;

   public PINPadModel(JposEntry entry)
   {
      super(entry);
      for (short id : new short[] {ACCOUNT, AMOUNT, MERCHANT, TERMINAL, SYSTEM})
         strings.put(id, "");
      strings.put(AMOUNT, "0");
      writableStrings.addAll(strings.keySet());
      numbers.put(MAX, 12);
      numbers.put(MIN, 4);
      numbers.put(ENTRY_ENABLED, 0);
      numbers.put(TYPE, PINPadConst.PPAD_TRANS_DEBIT);
      numbers.put(HOST, 0);
      writable.addAll(Arrays.asList(MAX, MIN, TYPE, HOST));
   }

   protected boolean deviceMessage(NCRSDAddress partner, short id, int req, NCRByteBuffer message, int[] at)
         throws Exception
   {
      if (id != ENABLE_PIN_ENTRY && id != END_EFT_TRANSACTION)
         return false;
      // [ack req][result req]: the ack now, the result once the pad did it
      int result = message.getInteger(at);
      status(partner, req, 0);
      if (id == END_EFT_TRANSACTION)
      {
         numbers.put(ENTRY_ENABLED, 0);
         entry = null;
         show("transaction ended");
      }
      else if (numbers.get(MIN) > numbers.get(MAX) || numbers.get(MIN) < 1)
      {
         status(partner, result, NCR_STATUS_E_ILLEGAL);
         return true;
      }
      else
      {
         numbers.put(ENTRY_ENABLED, 1);
         entry = partner;
         show("amount " + new BigDecimal(strings.get(AMOUNT)).movePointLeft(4) + " (" + strings.get(SYSTEM) + " type "
               + numbers.get(TYPE) + " host " + numbers.get(HOST) + ", merchant " + strings.get(MERCHANT) + ", terminal "
               + strings.get(TERMINAL) + ", account " + strings.get(ACCOUNT) + "): enter a PIN of " + numbers.get(MIN)
               + " to " + numbers.get(MAX) + " digits");
      }
      status(partner, result, 0);
      return true;
   }

   public synchronized void command(String[] words) throws Exception
   {
      if (!words[0].equals("pin") || words.length < 2)
      {
         if (!words[0].equals("power"))
            show("commands: pin <digits>");
         super.command(words);
         return;
      }
      String pin = words[1];
      if (entry == null)
         show("PIN entry is not enabled");
      else if (!pin.matches("\\d+") || pin.length() < numbers.get(MIN) || pin.length() > numbers.get(MAX))
         show("refused: a PIN of " + numbers.get(MIN) + " to " + numbers.get(MAX) + " digits");
      else
      {
         // Format 0: [0][PIN length][PIN][F padding] XOR [0000][12 account digits]
         String field = ("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16);
         String digits = "000000000000" + strings.get(ACCOUNT).replaceAll("\\D", "");
         String account = digits.substring(digits.length() - 13, digits.length() - 1);
         long block = Long.parseUnsignedLong(field, 16) ^ Long.parseLong(account, 16);
         send(entry, PIN_DATA, String.format("%016X", block), String.format("FFFF9876543210E%05X", ++counter));
         numbers.put(ENTRY_ENABLED, 0);
         entry = null;
         show("PIN entered");
      }
   }
}
