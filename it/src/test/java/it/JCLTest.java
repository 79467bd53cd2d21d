/*
 * Starts one application for the whole class, then sends each registry request by typing a line to
 * the providers process and reading the reply line it prints. The registry, the open Scanner and
 * the copied jpos.xml last for the whole class, so every test that changes an entry or the file
 * undoes that change, and the tests can run in any order. Where possible a result is checked
 * twice: in the reply line and in this JVM's own JCL registry, read through JposServiceLoader.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;
import jpos.Scanner;
import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A remote tool edits the JavaPOS registry of a running application: this JVM is the application,
 * holding the Scanner open, its JCL reading a copy of jpos.xml in a temp folder; the typed "jcl"
 * commands send each request from the NCRJCLConfigDataSource stand-in to the application's
 * JCLDataSourceProxy, and the stand-in shows the reply.
 */
public class JCLTest
{
   /**
    * Temp folder that holds the jpos.xml copy, so save and reload work on the copy and not on the
    * file under StandIn.ROOT.
    */
   private static File folder;
   private static File jposXml;
   private static StandIn daemon;
   private static StandIn providers;
   private static Scanner scanner;

   @BeforeClass
   public static void startApplication() throws Exception
   {
      folder = Files.createTempDirectory("jcltest").toFile();
      jposXml = new File(folder, "jpos.xml");
      Files.copy(new File(StandIn.ROOT, "jpos.xml").toPath(), jposXml.toPath(), StandardCopyOption.REPLACE_EXISTING);
      // Read once, when the JCL first loads: before any jpos control is made
      System.setProperty("jpos.config.populatorFile", jposXml.getPath());
      // The daemon and the providers process start before the Scanner is made.
      daemon = StandIn.start("listening", "sd");
      providers = StandIn.start("stand-in providers ready", "providers");
      scanner = new Scanner();
      scanner.open("Scanner");
      // Waits for the providers process to report the application connected with protocol 1.1,
      // because every jcl request in the tests needs that connection.
      providers.await("jcl: application .* connected, protocol 1.1");
      scanner.claim(1000);
      scanner.setDeviceEnabled(true);
   }

   @AfterClass
   public static void stopApplication() throws Exception
   {
      // The processes are closed and the temp files deleted in finally, so they are cleaned up
      // even when closing the Scanner throws.
      try
      {
         if (scanner != null)
            scanner.close();
      }
      finally
      {
         if (providers != null)
            providers.close();
         if (daemon != null)
            daemon.close();
         // The folder is emptied first because File.delete does not remove a directory that still
         // holds files.
         for (File file : folder.listFiles())
            file.delete();
         folder.delete();
      }
   }

   /**
    * Sends one jcl request and returns its reply line, which starts with "jcl: ", the command and
    * ": ". Pattern.quote keeps the command text literal in the regex, and ^ anchors the match to
    * the start of the line. For example, ask("open NoSuchDevice") returns "jcl: open NoSuchDevice:
    * status 1".
    */
   private static String ask(String command) throws InterruptedException
   {
      providers.type("jcl " + command);
      return providers.await("^jcl: " + Pattern.quote(command) + ": ");
   }

   /**
    * Reads the application side: the Scanner entry in this JVM's JCL registry, so a null here
    * means the property is absent from the registry itself, not only from the reply.
    */
   private static Object scannerProperty(String name)
   {
      JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry("Scanner");
      return entry.getPropertyValue(name);
   }

   @Test
   public void listsTheEntries() throws Exception
   {
      String line = ask("list");
      // The copied file holds 13 entries, listed between brackets from Biometrics to
      // SignatureCapture.
      assertTrue(line, line.contains(": 13 entries [Biometrics, CashDrawer,"));
      assertTrue(line, line.contains(" Scanner, SignatureCapture]"));
   }

   @Test
   public void opensAnEntryAndShowsItsProperties() throws Exception
   {
      String line = ask("open Scanner");
      assertTrue(line, line.contains(": status 0, 12 properties {deviceCategory=Scanner,"));
      assertTrue(line, line.contains(" nDeviceNumber=1, "));
      assertTrue(line, line.contains(" sModelClassName=ScannerModel, "));
   }

   @Test
   public void openingAnEntryThatDoesNotExistAnswersStatus1() throws Exception
   {
      assertEquals("jcl: open NoSuchDevice: status 1", ask("open NoSuchDevice"));
   }

   @Test
   public void setsAPropertyThenDeletesIt() throws Exception
   {
      // Status 0 marks success; status 1 comes back for a missing property or a missing entry, as
      // the last two calls show.
      assertTrue(ask("set Scanner sNote first one").endsWith("status 0"));
      assertEquals("first one", scannerProperty("sNote"));
      // An existing property gets the new value
      assertTrue(ask("set Scanner sNote second").endsWith("status 0"));
      assertEquals("second", scannerProperty("sNote"));
      assertTrue(ask("deleteprop Scanner sNote").endsWith("status 0"));
      assertNull(scannerProperty("sNote"));
      assertTrue(ask("deleteprop Scanner sNote").endsWith("status 1"));
      assertTrue(ask("set NoSuchDevice sNote x").endsWith("status 1"));
   }

   @Test
   public void deletesThePropertiesNamedWithAPrefix() throws Exception
   {
      ask("set Scanner Test.A 1");
      ask("set Scanner Test.B 2");
      // Tes shares its first three letters with the prefix but does not start with "Test.", so
      // deleteprefix must keep it.
      ask("set Scanner Tes 3");
      assertTrue(ask("deleteprefix Scanner Test.").endsWith("status 0"));
      assertNull(scannerProperty("Test.A"));
      assertNull(scannerProperty("Test.B"));
      assertEquals("3", scannerProperty("Tes"));
      // Nothing left to delete
      assertTrue(ask("deleteprefix Scanner Test.").endsWith("status 1"));
      // Restores the Scanner entry for the other tests, which share this registry.
      ask("deleteprop Scanner Tes");
   }

   @Test
   public void createsAndDeletesAnEntry() throws Exception
   {
      // A new entry starts with only its logicalName property.
      assertTrue(ask("create NewDevice").endsWith(": status 0, 1 properties {logicalName=NewDevice}"));
      assertTrue(JposServiceLoader.getManager().getEntryRegistry().hasJposEntry("NewDevice"));
      // 13 entries from the file plus NewDevice.
      assertTrue(ask("list").contains(": 14 entries "));
      assertTrue(ask("delete NewDevice").endsWith("status 0"));
      assertFalse(JposServiceLoader.getManager().getEntryRegistry().hasJposEntry("NewDevice"));
      assertTrue(ask("delete NewDevice").endsWith("status 1"));
   }

   @Test
   public void saveWritesTheFileTheApplicationStartedWith() throws Exception
   {
      ask("set Scanner sSaved yes");
      assertTrue(ask("save").endsWith("status 0"));
      String xml = new String(Files.readAllBytes(jposXml.toPath()), StandardCharsets.UTF_8);
      // (?s) lets .* cross the line breaks of the XML, and [^>]* allows other attributes between
      // name and value.
      assertTrue(xml, xml.matches("(?s).*<prop name=\"sSaved\" [^>]*value=\"yes\"/>.*"));
      // Removes sSaved and saves again, so the copy is back to its start state for later tests
      // such as the reload test.
      ask("deleteprop Scanner sSaved");
      ask("save");
   }

   @Test
   public void reloadReadsTheFileAgain() throws Exception
   {
      // Set but never saved, so only the in-memory registry holds it.
      ask("set Scanner sUnsaved yes");
      ask("reload");
      // Requests are answered in order: the reload is done by the time the entry opens
      assertFalse(ask("open Scanner").contains("sUnsaved"));
      assertNull(scannerProperty("sUnsaved"));
      // The reload kept the entry's other properties from the file.
      assertEquals("ScannerModel", scannerProperty("sModelClassName"));
   }
}
