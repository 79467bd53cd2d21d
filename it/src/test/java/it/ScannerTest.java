/*
 * Drives a JavaPOS Scanner, found through the loader's registry under "Scanner", and once a
 * CashDrawer. It checks what reaches the application: state and claims, data, error and status
 * events, directIO, statistics, checkHealth and the profile written on open. Each test starts with
 * an opened but unclaimed scanner. Tests that need input claim and enable it, then wait for the
 * model process to report enabled. Lines typed to the provider processes play the person at the
 * scanner, and the lines they print confirm each step before an assertion.
 */
package it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norsarel.retail.config.INCRCDKey;
import com.norsarel.retail.config.INCRConfigData;
import com.norsarel.retail.config.NCRConfigDataProxy;
import java.io.File;
import java.util.Enumeration;
import jpos.CashDrawer;
import jpos.JposConst;
import jpos.JposException;
import jpos.Scanner;
import jpos.ScannerConst;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.simple.SimpleEntry;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceLoader;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Scanner through the whole chain: this JVM is the JavaPOS application (jpos.Scanner, the JCL
 * reading jpos.xml), the service reaches the scanner stand-in (stubs.devices.ScannerModel) through the
 * SD client, the native library and the daemon stand-in; typed lines stand for a person at the scanner.
 */
public class ScannerTest extends DeviceTest
{
   /**
    * Holds what diagnostics returned when the class started, so it can be handed back afterwards;
    * it stays null if that call failed.
    */
   private static String masterTestDir;

   private Scanner scanner;

   // Once the stand-ins run (DeviceTest's @BeforeClass runs first, its @AfterClass after this one's)
   @BeforeClass
   public static void setMasterTestDir() throws Exception
   {
      // The seeded test folder is relative to the checkout, this JVM runs in it/: made absolute here
      masterTestDir = diagnostics(new File(StandIn.ROOT, "stubs/diagnostics").getPath());
   }

   @AfterClass
   public static void restoreMasterTestDir() throws Exception
   {
      // Skipped when setup got no value, so a failed setup is not followed by a second failure
      // here.
      if (masterTestDir != null)
         diagnostics(masterTestDir);
   }

   @Before
   public void openScanner() throws Exception
   {
      scanner = new Scanner();
      scanner.addDataListener(this);
      scanner.addErrorListener(this);
      scanner.addStatusUpdateListener(this);
      // Only opened here; claiming and enabling are left to the tests, since some of them check
      // the unclaimed state.
      scanner.open("Scanner");
   }

   @After
   public void closeScanner() throws Exception
   {
      scanner.close();
   }

   private void claimAndEnable() throws Exception
   {
      scanner.claim(1000);
      scanner.setDeviceEnabled(true);
      // The wait makes sure the model has seen the enable before any input is typed to it.
      providers.await("scanner: enabled");
   }

   @Test
   public void opensClaimsEnablesDisablesReleasesAndCloses() throws Exception
   {
      assertEquals(JposConst.JPOS_S_IDLE, scanner.getState());
      claimAndEnable();
      assertTrue(scanner.getClaimed());
      scanner.setDeviceEnabled(false);
      providers.await("scanner: disabled");
      scanner.release();
      providers.await("scanner: released");
      assertFalse(scanner.getClaimed());
      scanner.close();
      providers.await("scanner: closed");
      assertEquals(JposConst.JPOS_S_CLOSED, scanner.getState());
      // Reopened so that the @After close has an open scanner to close.
      scanner.open("Scanner");
   }

   @Test
   public void openWritesTheProfilesDescriptionAndVersion() throws Exception
   {
      INCRConfigData config = NCRConfigDataProxy.getInstance();
      INCRCDKey profile = config.openKey("JavaPOSProfiles/Scanner");
      assertEquals(scanner.getDeviceServiceDescription(), profile.getStringValue("Description"));
      assertTrue(profile.getStringValue("Version").matches("\\d+\\.\\d+\\.\\d+"));
      profile.closeKey();
      config.releaseRef();
   }

   @Test
   public void aSecondServiceCannotClaimAClaimedScanner() throws Exception
   {
      scanner.claim(1000);
      Scanner other = new Scanner();
      other.open("Scanner");
      try
      {
         // A timeout of 0 fails at once instead of waiting for the first control to release.
         other.claim(0);
         fail("claimed twice");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_CLAIMED, e.getErrorCode());
      }
      finally
      {
         // Only the second control is closed here; the first keeps its claim until @After closes
         // it.
         other.close();
      }
   }

   @Test
   public void aScannedLabelArrivesAsADataEvent() throws Exception
   {
      // With DecodeData on, the label and the symbology type are filled in as well as the raw
      // data.
      scanner.setDecodeData(true);
      claimAndEnable();
      scanner.setDataEventEnabled(true);
      providers.type("scanner scan 0123456789012 EAN13");
      assertEquals(0, next(DataEvent.class).getStatus());
      assertArrayEquals("0123456789012".getBytes(), scanner.getScanData());
      assertArrayEquals("0123456789012".getBytes(), scanner.getScanDataLabel());
      assertEquals(ScannerConst.SCAN_SDT_EAN13, scanner.getScanDataType());
   }

   @Test
   public void withoutDecodeDataALabelComesUndecoded() throws Exception
   {
      scanner.setDecodeData(false);
      assertFalse(scanner.getDecodeData());
      claimAndEnable();
      scanner.setDataEventEnabled(true);
      providers.type("scanner scan 0123456789012 EAN13");
      next(DataEvent.class);
      assertArrayEquals("0123456789012".getBytes(), scanner.getScanData());
      // No label: the service's one-byte placeholder
      assertArrayEquals(new byte[1], scanner.getScanDataLabel());
      // Without decoding, the type is not known either.
      assertEquals(ScannerConst.SCAN_SDT_UNKNOWN, scanner.getScanDataType());
   }

   @Test
   public void aDeviceErrorArrivesAsErrorEvents() throws Exception
   {
      claimAndEnable();
      scanner.setDataEventEnabled(true);
      providers.type("scanner error");
      ErrorEvent input = next(ErrorEvent.class);
      assertEquals(JposConst.JPOS_E_FAILURE, input.getErrorCode());
      assertEquals(JposConst.JPOS_EL_INPUT, input.getErrorLocus());
      assertEquals(JposConst.JPOS_ER_CONTINUEINPUT, input.getErrorResponse());
      // Then the one that clears the input
      assertEquals(JposConst.JPOS_ER_CLEAR, next(ErrorEvent.class).getErrorResponse());
      // After both error events the control is back to idle, not left in an error state.
      assertEquals(JposConst.JPOS_S_IDLE, scanner.getState());
   }

   @Test
   public void directIOReadsTheScannerStatusAndRefusesUnknownCommands() throws Exception
   {
      claimAndEnable();
      byte[] status = new byte[64];
      scanner.directIO(503, new int[1], status);
      // Command 503 fills the 64-byte array with a text status.
      assertTrue(new String(status).startsWith("power=on suspended=false"));
      // Raw output: the device's answer comes back in the caller's array
      byte[] raw = "PING".getBytes();
      scanner.directIO(507, new int[] {1}, raw);
      // The array keeps its four bytes, so the answer is compared as "ACK ", trailing space
      // included.
      assertEquals("ACK ", new String(raw));
      try
      {
         scanner.directIO(999, new int[1], null);
         fail("unknown command accepted");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
      }
   }

   @Test
   public void physicalDeviceNameAndDescriptionComeFromTheModel() throws Exception
   {
      assertEquals("ScannerModel Scanner", scanner.getPhysicalDeviceName());
      assertEquals("Scanner stand-in device, model ScannerModel number 1", scanner.getPhysicalDeviceDescription());
   }

   @Test
   public void powerChangesArriveAsStatusUpdateEvents() throws Exception
   {
      assertEquals(JposConst.JPOS_PR_ADVANCED, scanner.getCapPowerReporting());
      // Set before claimAndEnable, since JavaPOS accepts PowerNotify only while the device is
      // disabled.
      scanner.setPowerNotify(JposConst.JPOS_PN_ENABLED);
      claimAndEnable();
      providers.type("scanner power off");
      assertEquals(JposConst.JPOS_SUE_POWER_OFF, next(StatusUpdateEvent.class).getStatus());
      // The status update is reflected in PowerState as well.
      assertEquals(JposConst.JPOS_PS_OFF, scanner.getPowerState());
      providers.type("scanner power on");
      assertEquals(JposConst.JPOS_SUE_POWER_ONLINE, next(StatusUpdateEvent.class).getStatus());
   }

   @Test
   public void retrieveStatisticsGivesTheDevicesCounts() throws Exception
   {
      claimAndEnable();
      String[] statistics = {""};
      // An empty string asks for every statistic, so both named counts appear.
      scanner.retrieveStatistics(statistics);
      assertTrue(statistics[0], statistics[0].contains("<Name>GoodScanCount</Name>"));
      assertTrue(statistics[0], statistics[0].contains("<Name>RequestCount</Name>"));
      assertTrue(statistics[0], statistics[0].contains("<ModelName>ScannerModel</ModelName>"));
      try
      {
         // A statistic name that the service does not know is refused as illegal.
         scanner.retrieveStatistics(new String[] {"NoSuchCount"});
         fail("unknown statistic accepted");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
      }
   }

   @Test
   public void statisticsOfAServiceWithoutDeviceClassStatistics() throws Exception
   {
      CashDrawer drawer = new CashDrawer();
      drawer.open("CashDrawer");
      try
      {
         drawer.claim(1000);
         drawer.setDeviceEnabled(true);
         String[] statistics = {""};
         drawer.retrieveStatistics(statistics);
         // A cash drawer has no device-class statistics of its own, so only the common part is
         // checked, with the model name among it.
         assertTrue(statistics[0], statistics[0].contains("<ModelName>CashDrawerModel</ModelName>"));
      }
      finally
      {
         drawer.close();
      }
   }

   @Test
   public void checkHealthRunsTheTestsOfTheDevicesTestFile() throws Exception
   {
      claimAndEnable();
      // Each checkHealth level runs its own test from the device's test file: internal is test 1
      // and external is test 2.
      scanner.checkHealth(JposConst.JPOS_CH_INTERNAL);
      providers.await("scanner: test 1 passed");
      assertEquals("Internal checkHealth was successful.", scanner.getCheckHealthText());
      scanner.checkHealth(JposConst.JPOS_CH_EXTERNAL);
      providers.await("scanner: test 2 passed");
      assertEquals("External checkHealth was successful.", scanner.getCheckHealthText());
   }

   @Test
   public void checkHealthFailsWhileTheScannerHasNoPower() throws Exception
   {
      claimAndEnable();
      providers.type("scanner power off");
      // Waiting for the model to report power off keeps checkHealth from running while power is
      // still on.
      providers.await("scanner: power off");
      try
      {
         scanner.checkHealth(JposConst.JPOS_CH_INTERNAL);
         fail("healthy without power");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_FAILURE, e.getErrorCode());
         assertEquals("Internal checkHealth failed.", scanner.getCheckHealthText());
      }
      finally
      {
         // Power is switched back on even when the check fails, so the following tests find the
         // scanner powered.
         providers.type("scanner power on");
      }
   }

   @Test
   public void anUnknownNameDoesNotExistAndAnAbsentModelIsNoService() throws Exception
   {
      Scanner other = new Scanner();
      // An unknown logical name has no registry entry at all, hence NOEXIST.
      assertOpenFails(other, "NoSuchDevice", JposConst.JPOS_E_NOEXIST);
      // The Scanner's entry under a name no model layer serves
      JposEntryRegistry registry = JposServiceLoader.getManager().getEntryRegistry();
      JposEntry scannerEntry = registry.getJposEntry("Scanner");
      JposEntry entry = new SimpleEntry("ScannerWithoutModel", registry.getRegPopulator());
      for (Enumeration<?> names = scannerEntry.getPropertyNames(); names.hasMoreElements();)
      {
         // Every property except the logical name is copied, so the new entry keeps the name it
         // was created with and otherwise names the same service.
         String name = (String)names.nextElement();
         if (!name.equals(JposEntry.LOGICAL_NAME_PROP_NAME))
            entry.addProperty(name, scannerEntry.getPropertyValue(name));
      }
      registry.addJposEntry(entry);
      assertOpenFails(other, "ScannerWithoutModel", JposConst.JPOS_E_NOSERVICE);
   }

   private static void assertOpenFails(Scanner control, String logicalName, int error)
   {
      try
      {
         control.open(logicalName);
         fail(logicalName + " opened");
      }
      catch (JposException e)
      {
         assertEquals(error, e.getErrorCode());
      }
   }
}
