// Stand-in host for the devices outside this code: reads jpos.xml (the file the JavaPOS application
// reads, -Djpos.config.populatorFile, else ./jpos.xml) and puts one model layer an entry online as an
// SD provider: stubs.devices.<category>Model when there is such a class, else the common ModelLayer.
// Each takes typed commands under its logical name in lower case ("scanner scan 0123456789012 EAN13").
package stubs.devices;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import jpos.config.JposEntry;
import jpos.config.simple.xml.SimpleXmlRegPopulator;
import stubs.Console;

public final class DeviceHost
{
   private DeviceHost()
   {
   }

   public static void start() throws Exception
   {
      SimpleXmlRegPopulator jcl = new SimpleXmlRegPopulator();
      String file = System.getProperty("jpos.config.populatorFile", "jpos.xml");
      jcl.load(file);
      if (jcl.getLastLoadException() != null)
         throw jcl.getLastLoadException();
      List<String> names = new ArrayList<String>();
      for (Enumeration<?> entries = jcl.getEntries(); entries.hasMoreElements();)
      {
         JposEntry entry = (JposEntry)entries.nextElement();
         ModelLayer model;
         try
         {
            Class<?> device = Class.forName("stubs.devices." + entry.getPropertyValue("deviceCategory") + "Model");
            model = (ModelLayer)device.getConstructor(JposEntry.class).newInstance(entry);
         }
         catch (ClassNotFoundException e)
         {
            model = new ModelLayer(entry);
         }
         model.initialize();
         Console.register(model.name, model);
         names.add(model.name);
      }
      Console.show("device stand-ins ready (" + file + "): " + names);
   }
}
