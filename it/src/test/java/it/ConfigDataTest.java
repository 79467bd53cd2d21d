/*
 * Tests the configuration-data API against a daemon and a providers process that start once for
 * the class. Each test gets a proxy instance, opens the Diagnostics key and works in a fresh
 * ConfigDataTest subkey; closeKey then deletes that subkey, flushes, and releases the instance.
 * The tests cover the life of subkeys and typed properties, the statuses of failing calls, the
 * flushed data file, and change listeners. The listeners are fed both by commands typed into the
 * providers process and by this client's own edits. The status helper turns an expected
 * NCRCDException into its status code, so each failing call is checked in one line.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norsarel.retail.config.INCRCDKey;
import com.norsarel.retail.config.INCRCDKeyChangeListener;
import com.norsarel.retail.config.INCRCDKeyChangedEvent;
import com.norsarel.retail.config.INCRCDProperty;
import com.norsarel.retail.config.INCRConfigData;
import com.norsarel.retail.config.INCRConfigDataConst;
import com.norsarel.retail.config.NCRCDException;
import com.norsarel.retail.config.NCRConfigDataProxy;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Configuration data through NCRConfigDataProxy, the daemon and the NCRConfigData stand-in. */
public class ConfigDataTest
{
   /**
    * Shared by every test in the class; started in startStandIns and closed in stopStandIns.
    */
   private static StandIn daemon;
   private static StandIn providers;
   private INCRConfigData config;
   private INCRCDKey diagnostics;
   private INCRCDKey key;

   @BeforeClass
   public static void startStandIns() throws Exception
   {
      daemon = StandIn.start("listening", "sd");
      providers = StandIn.start("stand-in providers ready", "providers", "configdata");
   }

   @AfterClass
   public static void stopStandIns() throws Exception
   {
      // Closed in the reverse of their start order, providers before the daemon.
      providers.close();
      daemon.close();
   }

   // Each test works in the subkey Diagnostics/ConfigDataTest, made afresh and deleted after
   @Before
   public void openKey() throws Exception
   {
      // Each getInstance here is paired with the releaseRef at the end of closeKey.
      config = NCRConfigDataProxy.getInstance();
      diagnostics = config.openKey("Diagnostics");
      // A subkey left behind by an aborted run is removed, so createSubkey always starts from an
      // empty key.
      if (diagnostics.isSubkeyPresent("ConfigDataTest"))
         diagnostics.deleteSubkey("ConfigDataTest");
      key = diagnostics.createSubkey("ConfigDataTest");
   }

   @After
   public void closeKey() throws Exception
   {
      // The handle is closed before its subkey is deleted through the parent; flushModifications
      // then writes the deletion out.
      key.closeKey();
      diagnostics.deleteSubkey("ConfigDataTest");
      diagnostics.flushModifications();
      diagnostics.closeKey();
      config.releaseRef();
   }

   @Test
   public void readsTheSeededTestFolder() throws Exception
   {
      // Relies on MasterTestDir holding its seeded relative value, so a class that changes it (as
      // DiagnosticsTest does) must restore it.
      assertEquals("stubs/diagnostics", diagnostics.getStringValue("MasterTestDir"));
   }

   @Test
   public void subkeysAreCreatedOpenedIteratedAndDeleted() throws Exception
   {
      key.createSubkey("Child").closeKey();
      assertTrue(key.isSubkeyPresent("Child"));
      // Grandchild gives Child a subkey of its own, so the test shows that iterateSubkeys lists
      // only direct children and that deleteSubkey removes a key that still has subkeys.
      key.openSubkey("Child").createSubkey("Grandchild").closeKey();
      LinkedList names = new LinkedList();
      key.iterateSubkeys(names);
      assertEquals(Arrays.asList("Child"), names);
      key.deleteSubkey("Child");
      assertFalse(key.isSubkeyPresent("Child"));
      // Once the key is deleted, openSubkey must throw KEY_NOT_FOUND rather than return a handle.
      assertEquals(INCRConfigDataConst.STATUS_KEY_NOT_FOUND, status(() -> key.openSubkey("Child")));
   }

   @Test
   public void typedPropertiesAreSetReadIteratedAndDeleted() throws Exception
   {
      key.setBooleanValue("Bool", true);
      key.setCharacterValue("Char", 'x');
      key.setIntegerValue("Int", -5);
      key.setStringValue("String", "a b");
      assertTrue(key.getBooleanValue("Bool"));
      assertEquals('x', key.getCharacterValue("Char"));
      assertEquals(-5, key.getIntegerValue("Int"));
      assertEquals("a b", key.getStringValue("String"));

      // Names and values pair by index: Int is overwritten from -5 to 7, and More is created with
      // a boolean type taken from the Boolean object.
      key.setPropertyBatch(new String[] { "Int", "More" }, new Object[] { 7, Boolean.FALSE });
      LinkedList properties = new LinkedList();
      // One INCRCDProperty is appended per requested name, in the order of the names array, so
      // index 0 is Int and index 1 is More.
      key.getPropertyBatch(new String[] { "Int", "More" }, properties);
      assertEquals(7, ((INCRCDProperty)properties.get(0)).getIntegerValue());
      assertEquals(INCRConfigDataConst.PROP_TYPE_BOOLEAN, ((INCRCDProperty)properties.get(1)).getType());

      LinkedList names = new LinkedList();
      key.iterateProperties(names);
      // Names come back sorted, not in creation order: String was set before More but is listed
      // last.
      assertEquals(Arrays.asList("Bool", "Char", "Int", "More", "String"), names);
      key.deleteProperty("More");
      assertFalse(key.isPropertyPresent("More"));
      assertTrue(key.isPropertyPresent("Bool"));
   }

   @Test
   public void missingKeysAndPropertiesFailWithTheirStatus() throws Exception
   {
      // Each call goes through status, which fails the test if the call throws nothing.
      assertEquals(INCRConfigDataConst.STATUS_KEY_NOT_FOUND, status(() -> config.openKey("NoSuchKey")));
      assertEquals(INCRConfigDataConst.STATUS_PROPERTY_NOT_FOUND, status(() -> key.getStringValue("NoSuchProperty")));
      assertEquals(INCRConfigDataConst.STATUS_PROPERTY_NOT_FOUND, status(() -> key.deleteProperty("NoSuchProperty")));
   }

   @Test
   public void flushWritesTheDataFileCopy() throws Exception
   {
      key.setStringValue("Flushed", "yes");
      // The flush writes stubs/target/configdata.txt under StandIn.ROOT, which holds a section
      // header with the key's full path followed by "name = type value" lines.
      key.flushModifications();
      String data = new String(Files.readAllBytes(new File(StandIn.ROOT, "stubs/target/configdata.txt").toPath()), "UTF-8");
      assertTrue(data, data.contains("[Diagnostics/ConfigDataTest]\nFlushed = string yes\n"));
   }

   @Test
   public void listenersHearChangesTypedToTheStandIn() throws Exception
   {
      // Callbacks come on another thread, so they pass through a blocking queue that is polled
      // with timeouts.
      final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
      INCRCDKeyChangeListener listener = new INCRCDKeyChangeListener()
      {
         public void propertyChanged(INCRCDKeyChangedEvent e) { events.add("changed " + e.getFullPath() + " " + e.getName() + "=" + e.getIntegerValue()); }
         public void propertyCreated(INCRCDKeyChangedEvent e) { events.add("created " + e.getFullPath() + " " + e.getName() + "=" + e.getIntegerValue()); }
         public void propertyDeleted(INCRCDKeyChangedEvent e) { events.add("deleted " + e.getName()); }
         public void subkeyCreated(INCRCDKeyChangedEvent e) { events.add("subkey created " + e.getName()); }
         public void subkeyDeleted(INCRCDKeyChangedEvent e) { events.add("subkey deleted " + e.getName()); }
      };
      key.addKeyChangeListener(listener);
      // The set is made outside this client: the first set reports created, and the second, with a
      // new value, reports changed.
      providers.type("configdata set Diagnostics/ConfigDataTest Count int 7");
      assertEquals("created Diagnostics/ConfigDataTest Count=7", events.poll(10, TimeUnit.SECONDS));
      providers.type("configdata set Diagnostics/ConfigDataTest Count int 8");
      assertEquals("changed Diagnostics/ConfigDataTest Count=8", events.poll(10, TimeUnit.SECONDS));
      // This client's own edits reach its listener too, in order: subkey created before property
      // deleted.
      key.createSubkey("Child").closeKey();
      key.deleteProperty("Count");
      assertEquals("subkey created Child", events.poll(10, TimeUnit.SECONDS));
      assertEquals("deleted Count", events.poll(10, TimeUnit.SECONDS));

      key.removeKeyChangeListener(listener);
      key.deleteSubkey("Child");
      // After removal, deleting Child must produce no event within one second.
      assertEquals(null, events.poll(1, TimeUnit.SECONDS));
      // A second removal of the same listener fails with LISTENER_NOT_REGISTERED.
      assertEquals(INCRConfigDataConst.STATUS_LISTENER_NOT_REGISTERED, status(() -> key.removeKeyChangeListener(listener)));
   }

   /**
    * Lets a lambda throw the checked NCRCDException.
    */
   interface Call
   {
      void run() throws NCRCDException;
   }

   /**
    * Returns the status of the NCRCDException the call throws; if nothing is thrown, fail raises
    * an AssertionError, so the return of 0 is never reached.
    */
   static int status(Call call)
   {
      try
      {
         call.run();
      }
      catch (NCRCDException e)
      {
         return e.getStatus();
      }
      fail("no NCRCDException");
      return 0;
   }
}
