/*
 * Exercises the printer end to end: the test thread calls print and control methods, reads printed
 * lines back by awaiting them in the printer's output through printed and type, and takes status
 * updates, output completions and error events from the inherited queue through next(Class).
 * Asynchronous failures are answered in errorOccurred, which records the error station, runs the
 * onError hook and then returns errorResponse. Setup consumes the slip-empty status that enabling
 * raises, and teardown restores cover, receipt paper and slip so every test starts from the same
 * printer state.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The POSPrinter through the whole chain (jpos.POSPrinter, POSPrinterService, the SD stand-ins,
 * stubs.devices.POSPrinterModel); what the printer prints is read from the stand-ins' output, and
 * typed lines stand for a person opening the cover, running out of paper and handling slips.
 */
public class POSPrinterTest extends DeviceTest implements POSPrinterConst
{
   /**
    * Starts each JavaPOS escape sequence, as in ESC|bC for bold.
    */
   private static final String ESC = "\u001b";
   /**
    * A BMP written once for the class and shared by the bitmap tests.
    */
   private static File bitmap;

   private POSPrinter printer;
   // What the application does with an error event: first this, then it answers
   private volatile Call onError;
   /**
    * Retry by default; JUnit runs each test on a new instance, so a test that sets CLEAR does not
    * carry it over.
    */
   private volatile int errorResponse = JposConst.JPOS_ER_RETRY;
   /**
    * Volatile like the two fields above, since errorOccurred may run on a thread other than the
    * test's.
    */
   private volatile int errorStation;

   // Once the stand-ins run (DeviceTest's @BeforeClass runs first)
   @BeforeClass
   public static void writeBitmap() throws Exception
   {
      // Images are made without a display
      System.setProperty("java.awt.headless", "true");
      // Deleted when the JVM exits, not when the class finishes.
      bitmap = File.createTempFile("logo", ".bmp");
      bitmap.deleteOnExit();
      ImageIO.write(image(), "bmp", bitmap);
   }

   // 40 x 20 dots, a black bar across a white ground
   private static BufferedImage image()
   {
      // Rows 8 to 11 are filled black below and the rest white.
      BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
      Graphics graphics = image.getGraphics();
      graphics.setColor(Color.WHITE);
      graphics.fillRect(0, 0, 40, 20);
      graphics.setColor(Color.BLACK);
      graphics.fillRect(0, 8, 40, 4);
      return image;
   }

   // Opens, claims and enables the printer: no slip is in, which enabling reports
   @Before
   public void openPrinter() throws Exception
   {
      printer = new POSPrinter();
      printer.addErrorListener(this);
      printer.addOutputCompleteListener(this);
      printer.addStatusUpdateListener(this);
      printer.open("POSPrinter");
      printer.claim(1000);
      printer.setDeviceEnabled(true);
      assertEquals(PTR_SUE_SLP_EMPTY, next(StatusUpdateEvent.class).getStatus());
      assertTrue(printer.getSlpEmpty());
   }

   // Closes it, then puts the printer back as it was: cover closed, paper in, no slip
   @After
   public void closePrinter() throws Exception
   {
      printer.close();
      // Each command waits for its shown line, so the printer has settled before the next test
      // opens it.
      type("cover close", "cover closed");
      type("paper ok", "receipt paper ok");
      type("slip out", "slip out");
   }

   public void errorOccurred(ErrorEvent e)
   {
      try
      {
         // Read inside the listener, while the error is still current.
         errorStation = printer.getErrorStation();
         if (onError != null)
            onError.run();
      }
      catch (Exception x)
      {
         // A failure of the hook goes into the event queue beside the error event instead of
         // escaping the listener.
         events.add(x);
      }
      // Set before returning, because the response is read once the listener comes back: RETRY
      // resends the output and CLEAR drops it.
      e.setErrorResponse(errorResponse);
      events.add(e);
   }

   // Types a command for the printer and waits for what it shows
   private static void type(String command, String shown) throws InterruptedException
   {
      providers.type("posprinter " + command);
      providers.await("posprinter: " + shown);
   }

   // Waits for a line the printer prints on a station
   private static void printed(String station, String line) throws InterruptedException
   {
      providers.await("posprinter: " + station + ": " + java.util.regex.Pattern.quote(line) + "$");
   }

   private static void assertFails(int code, int extended, Call call) throws Exception
   {
      try
      {
         call.run();
         fail("no error");
      }
      catch (JposException e)
      {
         assertEquals(e.getMessage(), code, e.getErrorCode());
         // An extended code of 0 leaves the extended code unchecked; the exception's message
         // labels either failed check.
         if (extended != 0)
            assertEquals(e.getMessage(), extended, e.getErrorCodeExtended());
      }
   }

   @Test
   public void theCapabilityBlockAndStationPropertiesComeFromThePrinter() throws Exception
   {
      assertTrue(printer.getCapJrnPresent() && printer.getCapRecPresent() && printer.getCapSlpPresent());
      assertTrue(printer.getCapRecPapercut() && printer.getCapCoverSensor() && printer.getCapTransaction());
      assertTrue(printer.getCapRecBarCode() && printer.getCapRecBitmap() && printer.getCapRecRight90());
      assertTrue(printer.getCapJrnBold());
      assertFalse(printer.getCapJrnItalic() || printer.getCapSlpFullslip());
      // Only the listed widths are accepted, so 56 is taken and 50 is refused.
      assertEquals("42,56", printer.getRecLineCharsList());
      assertEquals(42, printer.getRecLineChars());
      printer.setRecLineChars(56);
      assertEquals(56, printer.getRecLineChars());
      printer.setRecLineChars(42);
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.setRecLineChars(50));
      assertEquals(512, printer.getRecLineWidth());
   }

   @Test
   public void printNormalAndPrintImmediatePrintOnEachStation() throws Exception
   {
      printer.printNormal(PTR_S_JOURNAL, "Journal line\n");
      printed("journal", "Journal line");
      printer.printNormal(PTR_S_RECEIPT, "Receipt line 1\nReceipt line 2\n");
      // Each line of a multi-line string is printed as a line of its own.
      printed("receipt", "Receipt line 1");
      printed("receipt", "Receipt line 2");
      printer.printImmediate(PTR_S_RECEIPT, "At once\n");
      printed("receipt", "At once");
      type("slip in", "slip in");
      // The slip station prints only once the inserted slip has been reported.
      assertEquals(PTR_SUE_SLP_PAPEROK, next(StatusUpdateEvent.class).getStatus());
      printer.printNormal(PTR_S_SLIP, "On the slip\n");
      printed("slip", "On the slip");
      printer.printNormal(PTR_S_JOURNAL_RECEIPT, "On both\n");
      printed("journal", "On both");
      printed("receipt", "On both");
   }

   @Test
   public void printTwoNormalPrintsEachStringOnItsStation() throws Exception
   {
      printer.printTwoNormal(PTR_TWO_RECEIPT_JOURNAL, "To the receipt\n", "To the journal\n");
      printed("receipt", "To the receipt");
      printed("journal", "To the journal");
      // With an empty second string, the first string is printed on both stations.
      printer.printTwoNormal(PTR_S_JOURNAL_RECEIPT, "Same on both\n", "");
      printed("journal", "Same on both");
      printed("receipt", "Same on both");
   }

   @Test
   public void aSynchronousPrintFailsWhileTheCoverIsOpenOrNoSlipIsIn() throws Exception
   {
      type("cover open", "cover open");
      assertEquals(PTR_SUE_COVER_OPEN, next(StatusUpdateEvent.class).getStatus());
      assertTrue(printer.getCoverOpen());
      assertFails(JposConst.JPOS_E_EXTENDED, JPOS_EPTR_COVER_OPEN, () -> printer.printNormal(PTR_S_RECEIPT, "Not printed\n"));
      // The refusal is followed by the printer clearing its output.
      providers.await("posprinter: output cleared");
      type("cover close", "cover closed");
      assertEquals(PTR_SUE_COVER_OK, next(StatusUpdateEvent.class).getStatus());
      printer.printNormal(PTR_S_RECEIPT, "Printed\n");
      // await returns the line it matched; requiring it to be "Printed" shows that the refused
      // text was not printed in its place.
      assertEquals("posprinter: receipt: Printed", providers.await("posprinter: receipt: "));
      // No slip has been in since setup, so the slip station reports itself empty.
      assertFails(JposConst.JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY, () -> printer.printNormal(PTR_S_SLIP, "No slip\n"));
   }

   @Test
   public void paperStatusArrivesAsStatusUpdateEventsAndAnEmptyReceiptCannotPrint() throws Exception
   {
      type("paper low", "receipt paper low");
      assertEquals(PTR_SUE_REC_NEAREMPTY, next(StatusUpdateEvent.class).getStatus());
      assertTrue(printer.getRecNearEnd());
      assertFalse(printer.getRecEmpty());
      type("paper out", "receipt paper out");
      assertEquals(PTR_SUE_REC_EMPTY, next(StatusUpdateEvent.class).getStatus());
      assertTrue(printer.getRecEmpty());
      // An empty receipt refuses a synchronous print with its own extended code.
      assertFails(JposConst.JPOS_E_EXTENDED, JPOS_EPTR_REC_EMPTY, () -> printer.printNormal(PTR_S_RECEIPT, "No paper\n"));
      type("paper ok", "receipt paper ok");
      assertEquals(PTR_SUE_REC_PAPEROK, next(StatusUpdateEvent.class).getStatus());
      assertFalse(printer.getRecNearEnd() || printer.getRecEmpty());
   }

   @Test
   public void asyncOutputCompletesWithAnOutputCompleteEvent() throws Exception
   {
      printer.setAsyncMode(true);
      printer.printNormal(PTR_S_RECEIPT, "Async\n");
      // Read right after the call, the ID names this asynchronous job; its completion event must
      // carry the same ID.
      int id = printer.getOutputID();
      printed("receipt", "Async");
      assertEquals(id, next(OutputCompleteEvent.class).getOutputID());
   }

   @Test
   public void anAsyncFailureIsAnErrorEventAnsweredWithRetry() throws Exception
   {
      assertEquals(PTR_EL_NONE, printer.getErrorLevel());
      printer.setAsyncMode(true);
      type("cover open", "cover open");
      next(StatusUpdateEvent.class);
      // The person closes the cover before the application retries
      onError = () -> type("cover close", "cover closed");
      // errorResponse stays at its RETRY default, so after the hook closes the cover the listener
      // asks for the output again.
      printer.printNormal(PTR_S_RECEIPT, "Retried\n");
      ErrorEvent error = next(ErrorEvent.class);
      assertEquals(JposConst.JPOS_E_EXTENDED, error.getErrorCode());
      assertEquals(JPOS_EPTR_COVER_OPEN, error.getErrorCodeExtended());
      assertEquals(JposConst.JPOS_EL_OUTPUT, error.getErrorLocus());
      // Recorded by errorOccurred while the error was current.
      assertEquals(PTR_S_RECEIPT, errorStation);
      // The cover closed by the hook shows up as a cover-ok status, and the retried output then
      // completes with the current output ID.
      assertEquals(PTR_SUE_COVER_OK, next(StatusUpdateEvent.class).getStatus());
      assertEquals(printer.getOutputID(), next(OutputCompleteEvent.class).getOutputID());
      printed("receipt", "Retried");
   }

   @Test
   public void anAsyncFailureAnsweredWithClearDropsTheOutput() throws Exception
   {
      printer.setAsyncMode(true);
      type("cover open", "cover open");
      next(StatusUpdateEvent.class);
      // CLEAR makes the printer drop the failed output instead of retrying it.
      errorResponse = JposConst.JPOS_ER_CLEAR;
      printer.printNormal(PTR_S_RECEIPT, "Cleared\n");
      assertEquals(JPOS_EPTR_COVER_OPEN, next(ErrorEvent.class).getErrorCodeExtended());
      providers.await("posprinter: output cleared");
      type("cover close", "cover closed");
      next(StatusUpdateEvent.class);
      printer.printNormal(PTR_S_RECEIPT, "After the clear\n");
      // The first receipt line after the clear is the new one, so the cleared text was never
      // printed.
      assertEquals("posprinter: receipt: After the clear", providers.await("posprinter: receipt: "));
      assertEquals(printer.getOutputID(), next(OutputCompleteEvent.class).getOutputID());
      // With the failed output dropped and the last job done, the printer is idle.
      assertEquals(JposConst.JPOS_S_IDLE, printer.getState());
   }

   @Test
   public void printBarCodePrintsTheDataAndRefusesWhatItCannotPrint() throws Exception
   {
      printer.printBarCode(PTR_S_RECEIPT, "4006381333931", PTR_BCS_EAN13, 50, 200, PTR_BC_CENTER, PTR_BC_TEXT_BELOW);
      // The printed marker carries the data, height and width that were passed.
      printed("receipt", "[barcode 104 4006381333931, height 50, width 200]");
      // Refused in turn: letters in EAN-13 data, MaxiCode as the symbology, and any bar code on
      // the journal.
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.printBarCode(PTR_S_RECEIPT, "40063813AB", PTR_BCS_EAN13, 50, 200, PTR_BC_CENTER, PTR_BC_TEXT_BELOW));
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.printBarCode(PTR_S_RECEIPT, "data", PTR_BCS_MAXICODE, 50, 200, PTR_BC_CENTER, PTR_BC_TEXT_BELOW));
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.printBarCode(PTR_S_JOURNAL, "4006381333931", PTR_BCS_EAN13, 50, 200, PTR_BC_CENTER, PTR_BC_TEXT_BELOW));
   }

   @Test
   public void qrCodeDataErrorsCarryTheirOwnMessages() throws Exception
   {
      // Empty QR data is refused with one extended code.
      assertFails(JposConst.JPOS_E_ILLEGAL, 10181, () -> printer.printBarCode(PTR_S_RECEIPT, "", PTR_BCS_QRCODE, 200, 200, PTR_BC_CENTER, PTR_BC_TEXT_NONE));
      StringBuilder data = new StringBuilder();
      // Appends ten digits per round until the text reaches 3000 characters, which takes exactly
      // 300 rounds; data this long is refused with a second code.
      while (data.length() < 3000)
         data.append("0123456789");
      assertFails(JposConst.JPOS_E_ILLEGAL, 10182, () -> printer.printBarCode(PTR_S_RECEIPT, data.toString(), PTR_BCS_QRCODE, 200, 200, PTR_BC_CENTER, PTR_BC_TEXT_NONE));
   }

   @Test
   public void printBitmapAndPrintMemoryBitmapPrintTheImageAtItsSize() throws Exception
   {
      // ASIS prints the image at its own 40 x 20 dots.
      printer.printBitmap(PTR_S_RECEIPT, bitmap.getPath(), PTR_BM_ASIS, PTR_BM_CENTER);
      printed("receipt", "[bitmap 40x20]");
      // A width of 80 dots doubles the 40-dot image, and its height scales with it from 20 to 40.
      printer.printBitmap(PTR_S_RECEIPT, bitmap.getPath(), 80, PTR_BM_LEFT);
      printed("receipt", "[bitmap 80x40]");
      // The same image, as BMP bytes in memory, prints at the same size.
      ByteArrayOutputStream bmp = new ByteArrayOutputStream();
      ImageIO.write(image(), "bmp", bmp);
      printer.printMemoryBitmap(PTR_S_RECEIPT, bmp.toByteArray(), PTR_BMT_BMP, PTR_BM_ASIS, PTR_BM_RIGHT);
      printed("receipt", "[bitmap 40x20]");
   }

   @Test
   public void aBitmapWiderThanTheStationOrOnTheJournalIsRefused() throws Exception
   {
      // 1000 dots is wider than the receipt's 512-dot line width read earlier, so the extended
      // code is TOOBIG.
      assertFails(JposConst.JPOS_E_EXTENDED, JPOS_EPTR_TOOBIG, () -> printer.printBitmap(PTR_S_RECEIPT, bitmap.getPath(), 1000, PTR_BM_CENTER));
      // The journal takes no bitmaps at all.
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.printBitmap(PTR_S_JOURNAL, bitmap.getPath(), PTR_BM_ASIS, PTR_BM_CENTER));
   }

   @Test
   public void aStoredBitmapAndLogoPrintThroughEscapeSequences() throws Exception
   {
      // Stores the image as bitmap 1 for the receipt; the printer confirms its number and size.
      printer.setBitmap(1, PTR_S_RECEIPT, bitmap.getPath(), PTR_BM_ASIS, PTR_BM_CENTER);
      providers.await("posprinter: receipt: bitmap 1 stored, 40x20");
      printer.setLogo(PTR_L_TOP, "THE SHOP\n");
      // ESC|tL prints the top logo, ESC|1B prints stored bitmap 1 and ESC|bC turns on bold for the
      // text after it, each coming out as its own line below.
      printer.printNormal(PTR_S_RECEIPT, ESC + "|tL" + ESC + "|1B" + ESC + "|bCThank you\n");
      printed("receipt", "THE SHOP");
      printed("receipt", "[bitmap 1 40x20]");
      printed("receipt", "Thank you");
   }

   @Test
   public void cutPaperCutsTheReceipt() throws Exception
   {
      printer.cutPaper(90);
      // The cut percentage shows in the printed marker; 101 is past 100 and is refused.
      printed("receipt", "--- cut 90% ---");
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.cutPaper(101));
   }

   @Test
   public void rotatePrintPrintsTheLinesTurnedAsTheRotationEnds() throws Exception
   {
      printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_RIGHT90);
      // Held back while the receipt is rotated: the journal line prints first, and this one prints
      // only when the rotation ends, marked with its turn.
      printer.printNormal(PTR_S_RECEIPT, "Sideways\n");
      // No cut while rotated
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.cutPaper(100));
      printer.printNormal(PTR_S_JOURNAL, "Meanwhile\n");
      printed("journal", "Meanwhile");
      printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_NORMAL);
      printed("receipt", "(right 90) Sideways");
      // Ending a rotation that is not under way is refused, and so is rotating the journal.
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.rotatePrint(PTR_S_RECEIPT, PTR_RP_NORMAL));
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.rotatePrint(PTR_S_JOURNAL, PTR_RP_LEFT90));
   }

   @Test
   public void transactionPrintPrintsTheTransactionAsItEnds() throws Exception
   {
      printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_TRANSACTION);
      // Held until the transaction ends; the journal is not part of the transaction and prints at
      // once.
      printer.printNormal(PTR_S_RECEIPT, "Item 1\n");
      printer.printNormal(PTR_S_RECEIPT, "Item 2\n");
      printer.printNormal(PTR_S_JOURNAL, "Meanwhile\n");
      printed("journal", "Meanwhile");
      printer.transactionPrint(PTR_S_RECEIPT, PTR_TP_NORMAL);
      printed("receipt", "Item 1");
      printed("receipt", "Item 2");
   }

   @Test
   public void validateDataTellsWhatAStationCanPrint() throws Exception
   {
      // The receipt accepts bold, bitmap 1 and a full paper cut.
      printer.validateData(PTR_S_RECEIPT, ESC + "|bCBold " + ESC + "|1B" + ESC + "|100P\n");
      // The journal refuses the bitmap sequence, and the receipt refuses an escape sequence it
      // does not support.
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.validateData(PTR_S_JOURNAL, ESC + "|1B"));
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.validateData(PTR_S_RECEIPT, ESC + "|9zZ"));
   }

   @Test
   public void slipsAreInsertedAndRemovedByThePerson() throws Exception
   {
      // beginInsertion and beginRemoval block until the slip moves or the wait times out, so each
      // runs on this second thread while the test types the person's action.
      ExecutorService person = Executors.newSingleThreadExecutor();
      try
      {
         Future<?> insertion = person.submit(() -> {
            printer.beginInsertion(5000);
            return null;
         });
         providers.await("posprinter: slip: insert a form");
         type("slip in", "slip in");
         // Fails the test if the insertion wait ended with an error or took longer than 10 s.
         insertion.get(10, TimeUnit.SECONDS);
         printer.endInsertion();
         assertEquals(PTR_SUE_SLP_PAPEROK, next(StatusUpdateEvent.class).getStatus());
         assertFalse(printer.getSlpEmpty());
         printer.printNormal(PTR_S_SLIP, "Cheque\n");
         printed("slip", "Cheque");
         Future<?> removal = person.submit(() -> {
            printer.beginRemoval(5000);
            return null;
         });
         providers.await("posprinter: slip: take the form out");
         type("slip out", "slip out");
         removal.get(10, TimeUnit.SECONDS);
         printer.endRemoval();
         assertEquals(PTR_SUE_SLP_EMPTY, next(StatusUpdateEvent.class).getStatus());
      }
      finally
      {
         // Stops the helper thread even when an assertion above fails.
         person.shutdownNow();
      }
   }

   @Test
   public void anInsertionTimesOutAndCannotEndWithoutASlip() throws Exception
   {
      // Nothing is typed, so the 100 ms insertion wait times out, and with no slip in,
      // endInsertion cannot complete.
      assertFails(JposConst.JPOS_E_TIMEOUT, 0, () -> printer.beginInsertion(100));
      assertFails(JposConst.JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY, () -> printer.endInsertion());
   }

   @Test
   public void theCharacterSetChoosesTheCodePageTextIsSentIn() throws Exception
   {
      // Only the three listed code pages are accepted; 437 is in use at first, and 932 is refused
      // at the end.
      assertEquals("437,850,1252", printer.getCharacterSetList());
      assertEquals(437, printer.getCharacterSet());
      // Not in code page 437: printed as a question mark
      printer.printNormal(PTR_S_RECEIPT, "\u0152uvre\n");
      printed("receipt", "?uvre");
      printer.setCharacterSet(1252);
      assertEquals(1252, printer.getCharacterSet());
      printer.printNormal(PTR_S_RECEIPT, "\u0152uvre\n");
      // (as this JVM reads the stand-in's output)
      printed("receipt", new String("\u0152uvre".getBytes()));
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.setCharacterSet(932));
   }

   @Test
   public void pageModePrintPrintsThePageAtTheEnd() throws Exception
   {
      // Page mode is tied to one station, here the receipt.
      printer.setPageModeStation(PTR_S_RECEIPT);
      assertEquals(PTR_S_RECEIPT, printer.getPageModeStation());
      printer.pageModePrint(PTR_PM_PAGE_MODE);
      // Held on the page until page mode ends, while the journal still prints at once.
      printer.printNormal(PTR_S_RECEIPT, "On the page\n");
      printer.printNormal(PTR_S_JOURNAL, "Meanwhile\n");
      printed("journal", "Meanwhile");
      printer.pageModePrint(PTR_PM_NORMAL);
      printed("receipt", "On the page");
      // Ending page mode when it is not on is refused.
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.pageModePrint(PTR_PM_NORMAL));
      try
      {
         printer.setPageModeStation(PTR_S_JOURNAL);
         fail("page mode on the journal");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
         assertEquals("Page mode is only for the receipt or the slip station.", e.getMessage());
      }
   }

   @Test
   public void directIOReadsThePrinterStatus() throws Exception
   {
      int[] status = new int[1];
      // Command 105 writes the status into the first element of the int array.
      printer.directIO(105, status, null);
      assertEquals(0x80000400, status[0]);
      type("cover open", "cover open");
      printer.directIO(105, status, null);
      // Opening the cover raises the value by 0x10 and leaves the rest unchanged.
      assertEquals(0x80000410, status[0]);
      // An unknown command number is refused.
      assertFails(JposConst.JPOS_E_ILLEGAL, 0, () -> printer.directIO(999, new int[1], null));
   }
}
