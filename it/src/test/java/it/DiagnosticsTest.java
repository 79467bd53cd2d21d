package it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import jpos.JposConst;
import jpos.JposException;
import jpos.Scanner;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs every service shares, on the Scanner through the whole chain: the interactive checkHealth
 * dialog (on an Xvfb display, driven through its own buttons), checkHealth on a device whose tests
 * fail, a remote diagnostic tool (stubs.isd) and the state of health monitor (stubs.soh).
 */
public class DiagnosticsTest extends DeviceTest
{
   private static String masterTestDir;

   private final ExecutorService application = Executors.newSingleThreadExecutor();
   private Scanner scanner;

   // Once the stand-ins run (DeviceTest's @BeforeClass runs first, its @AfterClass after this one's)
   @BeforeClass
   public static void startXvfbAndSetMasterTestDir() throws Exception
   {
      // it/pom.xml names the display; an Xvfb serves it unless one does already. This JVM is its
      // client from now on: it ends once this JVM has (killed earlier, it would take the JVM along).
      File socket = new File("/tmp/.X11-unix/X" + System.getenv("DISPLAY").substring(1));
      if (!socket.exists())
         new ProcessBuilder("Xvfb", System.getenv("DISPLAY"), "-screen", "0", "1024x768x24", "-nolisten", "tcp",
               "-terminate").redirectErrorStream(true).redirectOutput(new File("target/xvfb.log")).start();
      for (int i = 0; i < 100 && !socket.exists(); i++)
         Thread.sleep(100);
      Toolkit.getDefaultToolkit().getScreenSize();
      masterTestDir = diagnostics(new File(StandIn.ROOT, "stubs/diagnostics").getPath());
   }

   @AfterClass
   public static void restoreMasterTestDir() throws Exception
   {
      if (masterTestDir != null)
         diagnostics(masterTestDir);
   }

   // Opens the Scanner once every line the stand-ins showed before is read
   private void open() throws Exception
   {
      providers.type("sync");
      providers.await("stand-ins taking commands");
      scanner = new Scanner();
      scanner.open("Scanner");
   }

   private void claimAndEnable() throws Exception
   {
      scanner.claim(1000);
      scanner.setDeviceEnabled(true);
      providers.await("scanner: enabled");
   }

   @After
   public void closeScanner() throws Exception
   {
      application.shutdownNow();
      // What a failed test left open
      for (Window window : Window.getWindows())
         window.dispose();
      if (scanner != null)
         scanner.close();
   }

   // checkHealth(level) by the application: it returns once the modal dialog is closed
   private Future<String> checkHealth(final int level)
   {
      return application.submit(new Callable<String>()
      {
         public String call() throws Exception
         {
            scanner.checkHealth(level);
            return scanner.getCheckHealthText();
         }
      });
   }

   // The dialog showing with this title, within 10 s
   private static Dialog dialog(String title) throws InterruptedException
   {
      for (int i = 0; i < 100; i++)
      {
         for (Window window : Window.getWindows())
            if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog)window).getTitle()))
               return (Dialog)window;
         Thread.sleep(100);
      }
      fail("no dialog " + title);
      return null;
   }

   private static <T extends Component> List<T> components(Container container, Class<T> kind)
   {
      List<T> found = new ArrayList<T>();
      for (Component component : container.getComponents())
      {
         if (kind.isInstance(component))
            found.add(kind.cast(component));
         if (component instanceof Container)
            found.addAll(components((Container)component, kind));
      }
      return found;
   }

   private static AbstractButton button(Container container, String text)
   {
      for (AbstractButton button : components(container, AbstractButton.class))
         if (button.getText().equals(text))
            return button;
      throw new AssertionError("no button " + text);
   }

   // The checkHealth dialog's "Run Test" button of a test: the one before the test's description
   private static AbstractButton runTest(Dialog checkHealth, String description)
   {
      Component[] row = ((javax.swing.JDialog)checkHealth).getContentPane().getComponents();
      for (int i = 1; i < row.length; i++)
         if (row[i] instanceof JLabel && ((JLabel)row[i]).getText().trim().equals(description))
            return (AbstractButton)row[i - 1];
      throw new AssertionError("no test " + description);
   }

   // A click as a person makes it: on the event thread, which a modal dialog it opens keeps
   private static void click(final AbstractButton button)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            button.doClick();
         }
      });
   }

   private static void type(final JTextField field, final String text) throws Exception
   {
      SwingUtilities.invokeAndWait(new Runnable()
      {
         public void run()
         {
            field.setText(text);
         }
      });
   }

   // Closes a dialog through its window's close box
   private static void close(final Window window)
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
         }
      });
   }

   // The result fields of a results dialog, closed after
   private static String[] results(String title) throws Exception
   {
      Dialog dialog = dialog(title);
      List<String> texts = new ArrayList<String>();
      for (JTextComponent field : components(dialog, JTextComponent.class))
         texts.add(field.getText());
      close(dialog);
      return texts.toArray(new String[0]);
   }

   @Test
   public void interactiveCheckHealthRunsTheTestsChosenInItsDialog() throws Exception
   {
      open();
      claimAndEnable();
      Future<String> text = checkHealth(JposConst.JPOS_CH_INTERACTIVE);
      Dialog checkHealth = dialog("Interactive CheckHealth");
      // A test without parameters: its result fields, split at the test file's separator
      click(runTest(checkHealth, "Self test: memory, ROM and power"));
      assertArrayEquals(new String[] {"passed", " test 1 of ScannerModel"}, results("Self test: memory, ROM and power Results"));
      providers.await("scanner: test 1 passed");
      // A test with a parameter: its prompt, its default, an integer only
      click(runTest(checkHealth, "Read a test label"));
      Dialog parameters = dialog("Read a test label");
      JTextField value = components(parameters, JTextField.class).get(0);
      assertEquals("10000", value.getText());
      assertEquals("Scan the test label [Integer]", components(parameters, JLabel.class).get(1).getText());
      type(value, "five");
      click(button(parameters, "Finish"));
      click(button(dialog("Invalid parameter"), "OK"));
      type(value, "5");
      click(button(parameters, "Finish"));
      assertArrayEquals(new String[] {"passed", " test 3 of ScannerModel"}, results("Read a test label Results"));
      providers.await("scanner: test 3 passed: test 3 of ScannerModel \\(parameters 5\\)");
      // Cancel runs nothing: the next test the model runs is the self test
      click(runTest(checkHealth, "Read a test label"));
      click(button(dialog("Read a test label"), "Cancel"));
      click(runTest(checkHealth, "Self test: memory, ROM and power"));
      results("Self test: memory, ROM and power Results");
      assertTrue(providers.await("scanner: test").startsWith("scanner: test 1 "));
      close(checkHealth);
      assertEquals("Interactive checkHealth complete.", text.get(10, TimeUnit.SECONDS));
   }

   @Test
   public void checkHealthOfADeviceWhoseTestsFail() throws Exception
   {
      open();
      claimAndEnable();
      providers.type("scanner power off");
      providers.await("scanner: power off");
      try
      {
         // (the internal level: ScannerTest)
         try
         {
            scanner.checkHealth(JposConst.JPOS_CH_EXTERNAL);
            fail("healthy without power");
         }
         catch (JposException e)
         {
            assertEquals(JposConst.JPOS_E_FAILURE, e.getErrorCode());
            assertEquals("External checkHealth failed.", scanner.getCheckHealthText());
         }
         providers.await("scanner: test 2 failed: power is off");
         // Interactive: the dialog shows the failure, the level itself completes
         Future<String> text = checkHealth(JposConst.JPOS_CH_INTERACTIVE);
         Dialog checkHealth = dialog("Interactive CheckHealth");
         click(runTest(checkHealth, "Self test: memory, ROM and power"));
         assertArrayEquals(new String[] {"failed", " power is off"}, results("Self test: memory, ROM and power Results"));
         close(checkHealth);
         assertEquals("Interactive checkHealth complete.", text.get(10, TimeUnit.SECONDS));
      }
      finally
      {
         providers.type("scanner power on");
      }
   }

   @Test
   public void aRemoteDiagnosticToolTakesTheDeviceRunsATestAndReleasesIt() throws Exception
   {
      open();
      providers.await("isd: registered Scanner \\(JavaPOS Scanner \".*\" version \\d+, test file Scanner.xml\\)");
      providers.type("isd access Scanner");
      providers.await("isd: Scanner request \\d+ exclusive access true");
      assertTrue(scanner.getClaimed());
      assertTrue(scanner.getDeviceEnabled());
      providers.type("isd test Scanner 3 5");
      providers.await("isd: Scanner request \\d+ test status 0: passed: test 3 of ScannerModel");
      providers.type("isd release Scanner");
      providers.await("isd: Scanner request \\d+ released");
      assertFalse(scanner.getDeviceEnabled());
      assertFalse(scanner.getClaimed());
      scanner.close();
      scanner = null;
      providers.await("isd: Scanner gone");
   }

   @Test
   public void theDiagnosticToolLeavesTheApplicationsClaimAndEnableAndCloseWaitsForIt() throws Exception
   {
      open();
      providers.await("isd: registered Scanner");
      claimAndEnable();
      providers.type("isd access Scanner");
      // Not its claim: the application's, which it keeps, enabled, after the session
      providers.await("isd: Scanner request \\d+ exclusive access false");
      providers.type("isd release Scanner");
      providers.await("isd: Scanner request \\d+ released");
      assertTrue(scanner.getClaimed());
      assertTrue(scanner.getDeviceEnabled());
      providers.type("isd access Scanner");
      providers.await("isd: Scanner request \\d+ exclusive access false");
      Future<String> closed = application.submit(new Callable<String>()
      {
         public String call() throws Exception
         {
            scanner.close();
            return "closed";
         }
      });
      Thread.sleep(500);
      assertFalse("closed during the diagnostic session", closed.isDone());
      providers.type("isd release Scanner");
      providers.await("isd: Scanner request \\d+ released");
      assertEquals("closed", closed.get(10, TimeUnit.SECONDS));
      scanner = null;
   }

   @Test
   public void theStateOfHealthMonitorIsToldTheDevicesChanges() throws Exception
   {
      open();
      providers.await("soh: registered Scanner \\(JavaPOS Scanner");
      providers.await("soh: Scanner request \\d+ state ok");
      providers.type("scanner health off");
      providers.await("soh: Scanner changed to state off");
      // The same state again is no change: the next one told is offline
      providers.type("scanner health off");
      providers.type("scanner health offline");
      assertTrue(providers.await("soh: Scanner changed").endsWith("state offline"));
      providers.type("soh query Scanner");
      providers.await("soh: Scanner request \\d+ state offline");
      scanner.close();
      scanner = null;
      providers.await("soh: Scanner gone");
   }
}
