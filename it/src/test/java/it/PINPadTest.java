/*
 * Runs PIN entry end to end: setup opens, claims and enables the pad with data events on and a PIN
 * length of 4 to 6. Each test drives an EFT transaction and checks the pad's side through lines
 * awaited from the providers and the application's side through properties and the queued data
 * event.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import jpos.PINPad;
import jpos.PINPadConst;
import jpos.events.DataEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The PINPad through the whole chain (jpos.PINPad, the JCL, PINPadService, the SD client and daemon
 * stand-ins, the pad stand-in stubs.devices.PINPadModel); a typed PIN stands for a person at the pad.
 */
public class PINPadTest extends DeviceTest
{
   private PINPad pad;

   @Before
   public void openClaimAndEnable() throws Exception
   {
      pad = new PINPad();
      pad.addDataListener(this);
      pad.open("PINPad");
      pad.claim(1000);
      pad.setDeviceEnabled(true);
      pad.setDataEventEnabled(true);
      pad.setMinimumPINLength(4);
      pad.setMaximumPINLength(6);
   }

   @After
   public void close() throws Exception
   {
      pad.close();
   }

   @Test
   public void aPINEnteredInATransactionArrivesAsADataEvent() throws Exception
   {
      pad.setAccountNumber("4111111111111111");
      pad.setAmount(125000);
      pad.setMerchantID("M42");
      pad.setTerminalID("T7");
      pad.beginEFTTransaction("DUKPT", 3);
      pad.enablePINEntry();
      assertTrue(pad.getPINEntryEnabled());
      // The amount is a JavaPOS currency value with four implied decimals, so 125000 shows as
      // 12.5000; the host 3 and the identifiers set above all reappear in the awaited line.
      providers.await("pinpad: amount 12.5000 \\(DUKPT type \\d host 3, merchant M42, terminal T7, account 4111111111111111\\):"
            + " enter a PIN of 4 to 6 digits");
      providers.type("pinpad pin 1234");
      // In the PIN block checked next, the second operand is four zeros and then the 12 rightmost
      // account digits without the check digit: 4111111111111111 less its final 1 is
      // 411111111111111, whose last 12 digits are 111111111111.
      assertEquals(0, ((DataEvent)events.poll(10, TimeUnit.SECONDS)).getStatus());
      // The format 0 PIN block in the clear: 041234FFFFFFFFFF XOR 0000111111111111
      assertEquals("041225EEEEEEEEEE", pad.getEncryptedPIN());
      // Only the pattern's fixed prefix is pinned; its last five hex digits may vary.
      assertTrue(pad.getAdditionalSecurityInformation(), pad.getAdditionalSecurityInformation().matches("FFFF9876543210E[0-9A-F]{5}"));
      // The data event ends the transaction
      providers.await("pinpad: transaction ended");
      assertFalse(pad.getPINEntryEnabled());
      assertEquals(125000, pad.getAmount());
   }

   @Test
   public void beginEFTTransactionSetsTheTransactionHostNotTheType() throws Exception
   {
      pad.setTransactionType(PINPadConst.PPAD_TRANS_CREDIT);
      pad.beginEFTTransaction("DUKPT", 5);
      assertEquals(PINPadConst.PPAD_TRANS_CREDIT, pad.getTransactionType());
      // The host number 5 reaches the pad as a property setting, while TransactionType keeps the
      // credit value set before the transaction.
      providers.await("pinpad: property 104 = 5");
      pad.endEFTTransaction(PINPadConst.PPAD_EFT_NORMAL);
   }

   @Test
   public void pinEntryNeedsATransactionThatHoldsItsProperties() throws Exception
   {
      assertIllegal(() -> pad.enablePINEntry());
      assertIllegal(() -> pad.beginEFTTransaction("MASTERSESSION", 1));
      // The key scheme name is accepted in lower case, while MASTERSESSION was refused above.
      pad.beginEFTTransaction("dukpt", 1);
      assertIllegal(() -> pad.setAmount(5));
      assertIllegal(() -> pad.setTransactionType(PINPadConst.PPAD_TRANS_DEBIT));
      pad.endEFTTransaction(PINPadConst.PPAD_EFT_ABNORMAL);
      // Waits for the pad to report the end, so the second endEFTTransaction meets no open
      // transaction.
      providers.await("pinpad: transaction ended");
      assertIllegal(() -> pad.endEFTTransaction(PINPadConst.PPAD_EFT_NORMAL));
   }

   @Test
   public void thePadRefusesPINEntryWhenTheMinimumLengthPassesTheMaximum() throws Exception
   {
      pad.setMinimumPINLength(8);
      pad.beginEFTTransaction("DUKPT", 1);
      // The pad's refusal arrives with the completion of the request
      assertIllegal(() -> pad.enablePINEntry());
      assertFalse(pad.getPINEntryEnabled());
   }
}
