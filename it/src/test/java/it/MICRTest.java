/*
 * Each test opens, claims and enables the MICR with data events on and itself as data and error
 * listener, then feeds checks by typing to the providers process. It reads the parsed fields back
 * from the MICR, and after each test any check is taken out and the MICR closed. read types the
 * insert before beginInsertion, so the check is already in the slot. typeWhenShown instead answers
 * the reader's prompt from another thread while beginInsertion or beginRemoval blocks this one.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import jpos.JposConst;
import jpos.JposException;
import jpos.MICR;
import jpos.MICRConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The MICR through the whole chain (jpos.MICR, the JCL, MICRService, the SD client and daemon
 * stand-ins, the reader stand-in stubs.devices.MICRModel); typed lines stand for a person inserting
 * and taking checks.
 */
public class MICRTest extends DeviceTest
{
   /**
    * The first test parses this line into transit 122000661 between the t marks, account
    * 1234567890 before the o, serial 1001 before the a, and amount 0000012500 between the a marks.
    */
   private static final String CHECK = "t122000661t1234567890o1001a0000012500a";

   private MICR micr;

   @Before
   public void openClaimAndEnable() throws Exception
   {
      micr = new MICR();
      micr.addDataListener(this);
      micr.addErrorListener(this);
      micr.open("MICR");
      micr.claim(1000);
      micr.setDeviceEnabled(true);
      micr.setDataEventEnabled(true);
   }

   @After
   public void takeTheCheckAndClose() throws Exception
   {
      // Typed whatever the test did, so no check stays in the slot for the next test.
      providers.type("micr remove");
      micr.close();
   }

   // Types line once the reader shows what it waits for (while this thread waits for the reader)
   private static void typeWhenShown(final String shown, final String line)
   {
      // Throwables are dropped here; the test then sees a missing line as a MICR call that fails
      // or times out.
      new Thread()
      {
         public void run()
         {
            try
            {
               providers.await(shown);
               providers.type(line);
            }
            catch (Throwable e)
            {
            }
         }
      }.start();
   }

   // Inserts a check (already in the slot) and reads it
   private void read(String check) throws Exception
   {
      providers.type("micr insert " + check);
      providers.await("micr: check inserted");
      // The check is already in the slot, so beginInsertion with timeout 0 finds it without
      // waiting.
      micr.beginInsertion(0);
      micr.endInsertion();
   }

   @Test
   public void aCheckInsertedReadAndRemoved() throws Exception
   {
      typeWhenShown("micr: insert a check", "micr insert " + CHECK);
      micr.beginInsertion(10000);
      micr.endInsertion();
      assertEquals(JposConst.JPOS_SUCCESS, next(DataEvent.class).getStatus());
      assertEquals(CHECK, micr.getRawData());
      assertEquals("1234567890", micr.getAccountNumber());
      assertEquals("0000012500", micr.getAmount());
      // Bank number 0066 is the fifth to eighth digits of the transit number.
      assertEquals("0066", micr.getBankNumber());
      assertEquals("", micr.getEPC());
      assertEquals("1001", micr.getSerialNumber());
      assertEquals("122000661", micr.getTransitNumber());
      assertEquals(MICRConst.MICR_CT_PERSONAL, micr.getCheckType());
      assertEquals(MICRConst.MICR_CC_USA, micr.getCountryCode());
      typeWhenShown("micr: check ejected", "micr remove");
      micr.beginRemoval(10000);
      micr.endRemoval();
   }

   @Test
   public void aBusinessCheckWithNonDigitsRemovedByDirectIO() throws Exception
   {
      // The finally sets directIO 203 back with an empty string even when the read fails, so the
      // setting does not carry into later tests.
      micr.directIO(203, new int[1], "AT");
      try
      {
         read("o004567o2t12345-678t123-456-7o");
         next(DataEvent.class);
      }
      finally
      {
         micr.directIO(203, new int[1], "");
      }
      // The dashes are dropped: 123-456-7 gives account 1234567 and 12345-678 gives transit
      // 12345678, whose last three digits, 678, are the bank number. The 2 between o and t is the
      // EPC, and 004567 between the first o marks is the serial number.
      assertEquals("1234567", micr.getAccountNumber());
      assertEquals("12345678", micr.getTransitNumber());
      assertEquals("678", micr.getBankNumber());
      assertEquals("2", micr.getEPC());
      assertEquals("004567", micr.getSerialNumber());
      assertEquals(MICRConst.MICR_CT_BUSINESS, micr.getCheckType());
      assertEquals(MICRConst.MICR_CC_CANADA, micr.getCountryCode());
   }

   @Test
   public void aMisreadArrivesAsAnErrorEventWithTheRawData() throws Exception
   {
      // The ? in the transit field makes the read fail, yet the raw data still holds the line as
      // read.
      read("t12?000661t1234o55");
      ErrorEvent error = next(ErrorEvent.class);
      assertEquals(JposConst.JPOS_E_EXTENDED, error.getErrorCode());
      assertEquals(MICRConst.JPOS_EMICR_BADDATA, error.getErrorCodeExtended());
      assertEquals(JposConst.JPOS_EL_INPUT, error.getErrorLocus());
      assertEquals(JposConst.JPOS_ER_CLEAR, error.getErrorResponse());
      assertEquals("t12?000661t1234o55", micr.getRawData());
   }

   @Test
   public void checkActionsFailWithoutTheCheckTheyNeed() throws Exception
   {
      // The slot is empty: beginInsertion times out after 200 ms with no extended code, and
      // endInsertion fails with JPOS_EMICR_NOCHECK.
      assertFails(JposConst.JPOS_E_TIMEOUT, 0, () -> micr.beginInsertion(200));
      assertFails(JposConst.JPOS_E_EXTENDED, MICRConst.JPOS_EMICR_NOCHECK, () -> micr.endInsertion());
      read(CHECK);
      next(DataEvent.class);
      // The check was read but not taken out, so endRemoval fails with JPOS_EMICR_CHECK.
      assertFails(JposConst.JPOS_E_EXTENDED, MICRConst.JPOS_EMICR_CHECK, () -> micr.endRemoval());
   }

   @Test
   public void aCheckWithAnExceptionStringComesUnparsed() throws Exception
   {
      // With the string set by 202 the check comes raw only, with empty fields and type unknown;
      // the directIO 201 in finally runs even if the read fails.
      micr.directIO(202, new int[1], "t122000661t");
      try
      {
         read(CHECK);
         next(DataEvent.class);
      }
      finally
      {
         micr.directIO(201, new int[1], null);
      }
      assertEquals(CHECK, micr.getRawData());
      assertEquals("", micr.getAccountNumber());
      assertEquals(MICRConst.MICR_CT_UNKNOWN, micr.getCheckType());
      // Command 999 fails with JPOS_E_ILLEGAL and extended code 0.
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> micr.directIO(999, new int[1], null));
   }

   @Test
   public void autoDisableDisablesTheReaderAfterACheck() throws Exception
   {
      micr.setAutoDisable(true);
      read(CHECK);
      next(DataEvent.class);
      assertFalse(micr.getDeviceEnabled());
   }

   /**
    * Passes only if call throws a JposException carrying both codes; an extended code of 0 checks
    * that none was set.
    */
   private static void assertFails(int error, int extended, Call call) throws Exception
   {
      try
      {
         call.run();
         fail("succeeded");
      }
      catch (JposException e)
      {
         assertEquals(error, e.getErrorCode());
         assertEquals(extended, e.getErrorCodeExtended());
      }
   }
}
