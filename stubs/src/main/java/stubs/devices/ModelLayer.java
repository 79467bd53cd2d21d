// Stand-in for a device's model layer: the provider a JavaPOS service reaches through the SD daemon
// (criteria: interface ANCR<category>Model, group = logical name, module = sModelClassName, number =
// nDeviceNumber). It answers the model-layer messages common to every device (INCRModelLayerConst)
// and stands for the device a person handles: "<name> power on|off|offline|offoffline" turns its
// power and tells every service that opened it (53); "<name> health ok|offline|off|offoffline" tells
// them its state of health (54). A device adds its own properties, messages and
// commands in a small subclass stubs.devices.<category>Model (see ScannerModel), which DeviceHost
// finds by that name; the entries without one get this common part alone.
package stubs.devices;

import com.norsarel.retail.jpos.services.INCRModelLayerConst;
import com.norsarel.retail.service.ANCRSDSimpleProvider;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDProviderInfo;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jpos.config.JposEntry;
import stubs.Console;

public class ModelLayer extends ANCRSDSimpleProvider implements INCRModelLayerConst, Console.Handler
{
   // The power states PS_ONLINE.. PS_OFF_OFFLINE as typed
   private static final List<String> POWER = Arrays.asList("on", "off", "offline", "offoffline");
   // The states of health SOH_STATE_OK.. SOH_STATE_OFF_OFFLINE (INCRStateOfHealthConst) as typed
   private static final List<String> HEALTH = Arrays.asList("ok", "offline", "off", "offoffline");

   protected final String category;
   protected final String logicalName;
   protected final String module;
   // The console name: the logical name in lower case ("scanner")
   protected final String name;
   private final NCRSDProviderInfo info;

   // Property values by id, and the numeric and string ids a service may set
   protected final Map<Short, Integer> numbers = new HashMap<Short, Integer>();
   protected final Set<Short> writable = new HashSet<Short>();
   protected final Map<Short, String> strings = new HashMap<Short, String>();
   protected final Set<Short> writableStrings = new HashSet<Short>();
   // What the device counts: UnifiedPOS statistics and its own
   protected final Map<String, Integer> uposStatistics = new LinkedHashMap<String, Integer>();
   protected final Map<String, Integer> manufacturerStatistics = new LinkedHashMap<String, Integer>();
   protected final Map<String, String> deviceInformation = new LinkedHashMap<String, String>();

   // The services that opened this model, the one that claimed it and those that enabled it
   protected final Set<NCRSDAddress> opened = new HashSet<NCRSDAddress>();
   protected final Set<NCRSDAddress> enabled = new HashSet<NCRSDAddress>();
   protected NCRSDAddress claimedBy;
   protected int powerState = PS_ONLINE;
   private final long poweredSince = System.currentTimeMillis();

   public ModelLayer(JposEntry entry)
   {
      category = (String)entry.getPropertyValue("deviceCategory");
      logicalName = entry.getLogicalName();
      module = (String)entry.getPropertyValue("sModelClassName");
      Object number = entry.getPropertyValue("nDeviceNumber");
      int nNumber = number == null ? 0 : Integer.parseInt((String)number);
      name = logicalName.toLowerCase();
      info = new NCRSDProviderInfo("ANCR" + category + "Model", nNumber, 1, logicalName, module);
      numbers.put(NUM_PROP_ID_POWER_REPORTING_CAPABILITIES, PR_ONLINE | PR_OFFLINE | PR_OFF | PR_OFF_OFFLINE);
      numbers.put(NUM_PROP_ID_SUPPORTS_DEVICE_STATISTICS, 1);
      strings.put(STR_PROP_ID_PHYSICAL_DEVICE_DESCRIPTION, category + " stand-in device, model " + module + " number " + nNumber);
      strings.put(STR_PROP_ID_PHYSICAL_DEVICE_NAME, module + " " + logicalName);
      strings.put(STR_PROP_ID_TEST_FILE_NAME, category + ".xml");
      deviceInformation.put(DEVICE_INFO_MANUFACTURER_NAME, "Stand-in devices");
      deviceInformation.put(DEVICE_INFO_MODEL_NAME, module);
      deviceInformation.put(DEVICE_INFO_SERIAL_NUMBER, logicalName + "-" + nNumber);
      deviceInformation.put(DEVICE_INFO_FIRMWARE_REVISION, "1.0");
      deviceInformation.put(DEVICE_INFO_INTERFACE, "SD");
      manufacturerStatistics.put("RequestCount", 0);
   }

   protected NCRSDProviderInfo getProviderInfo()
   {
      return info;
   }

   protected int getSpecialSupportFlags()
   {
      return 0;
   }

   public synchronized void messageReceived(NCRSDAddress partner, NCRSDAddress myAddress,
         NCRByteBuffer message, int nProxyRequestID, int nProviderResponseID)
   {
      try
      {
         request(partner, message);
      }
      catch (Exception e)
      {
         show("bad message: " + e);
      }
   }

   private void request(NCRSDAddress partner, NCRByteBuffer message) throws Exception
   {
      int[] at = {0};
      short id = message.getShortInteger(at);
      if (id == MESSAGE_ID_VERSION_INFO)
      {
         // [13][byte gid][byte pid][major][minor]: answered with this model's protocol version
         send(partner, id, 0, (byte)1, (byte)0, PROTOCOL_MAJOR_VERSION, PROTOCOL_MINOR_VERSION);
         return;
      }
      // Every other request carries its request id; the service matches the reply by it
      int req = message.getInteger(at);
      count(manufacturerStatistics, "RequestCount");
      switch (id)
      {
         case MESSAGE_ID_GET_NUMERIC_PROPERTY:
         {
            short prop = message.getShortInteger(at);
            Integer value = prop == NUM_PROP_ID_ARE_RESOURCES_CLAIMED
                  ? Integer.valueOf(claimedBy != null && !claimedBy.equals(partner) ? 1 : 0) : numbers.get(prop);
            send(partner, MESSAGE_ID_NUMERIC_RESPONSE, req,
                  value == null ? NCR_STATUS_E_INVALID_PROPERTY_ID : 0, value == null ? 0 : value.intValue());
            return;
         }
         case MESSAGE_ID_SET_NUMERIC_PROPERTY:
         {
            short prop = message.getShortInteger(at);
            int value = message.getInteger(at);
            if (!writable.contains(prop))
            {
               status(partner, req, NCR_STATUS_E_INVALID_PROPERTY_ID);
               return;
            }
            numbers.put(prop, value);
            show("property " + prop + " = " + value);
            break;
         }
         case MESSAGE_ID_GET_STRING_PROPERTY:
         {
            String value = strings.get(message.getShortInteger(at));
            send(partner, MESSAGE_ID_STRING_RESPONSE, req, value == null ? NCR_STATUS_E_INVALID_PROPERTY_ID : 0,
                  value == null ? "" : value);
            return;
         }
         case MESSAGE_ID_SET_STRING_PROPERTY:
         {
            short prop = message.getShortInteger(at);
            if (!writableStrings.contains(prop))
            {
               status(partner, req, NCR_STATUS_E_INVALID_PROPERTY_ID);
               return;
            }
            strings.put(prop, message.getString(at));
            show("property " + prop + " = " + strings.get(prop));
            break;
         }
         case MESSAGE_ID_INITIALIZE_MODEL:
            // [profile][event source][logical name]
            message.getString(at);
            message.getString(at);
            opened.add(partner);
            show("opened by " + message.getString(at));
            break;
         case MESSAGE_ID_TERMINATE_MODEL:
            leave(partner);
            show("closed");
            break;
         case MESSAGE_ID_TAKE_RESOURCES:
         {
            // [ack req][result req][timeout][pid]: the ack now, then the result
            int result = message.getInteger(at);
            status(partner, req, 0);
            boolean free = claimedBy == null || claimedBy.equals(partner);
            if (free)
            {
               claimedBy = partner;
               show("claimed");
            }
            status(partner, result, free ? 0 : NCR_STATUS_E_RESOURCE_TAKEN);
            return;
         }
         case MESSAGE_ID_FREE_RESOURCES:
            if (!partner.equals(claimedBy))
            {
               status(partner, req, NCR_STATUS_E_RESOURCES_NOT_TAKEN);
               return;
            }
            claimedBy = null;
            enabled.remove(partner);
            show("released");
            break;
         case MESSAGE_ID_ENABLE_DEVICE:
            if (claimedBy != null && !claimedBy.equals(partner))
            {
               status(partner, req, NCR_STATUS_E_RESOURCE_TAKEN);
               return;
            }
            enabled.add(partner);
            show("enabled");
            break;
         case MESSAGE_ID_DISABLE_DEVICE:
            enabled.remove(partner);
            show("disabled");
            break;
         case MESSAGE_ID_ABORT_INPUT:
         case MESSAGE_ID_ABORT_OUTPUT:
            break;
         case MESSAGE_ID_RUN_TEST:
         {
            // [ack req][result req][test][parameters]: the ack now, then the result string
            int result = message.getInteger(at);
            int test = message.getInteger(at);
            String parameters = message.getString(at);
            String outcome = runTest(test, parameters);
            status(partner, req, 0);
            send(partner, MESSAGE_ID_STRING_RESPONSE, result, 0, outcome);
            show("test " + test + " " + outcome + (parameters.length() > 0 ? " (parameters " + parameters + ")" : ""));
            return;
         }
         case MESSAGE_ID_GET_DEVICE_INFORMATION:
            status(partner, req, 0);
            send(partner, MESSAGE_ID_GET_DEVICE_INFORMATION_RESPONSE, message.getInteger(at), 0, deviceInformation);
            return;
         case MESSAGE_ID_GET_STATISTICS:
            uposStatistics.put("HoursPoweredCount", (int)((System.currentTimeMillis() - poweredSince) / 3600000));
            status(partner, req, 0);
            send(partner, MESSAGE_ID_GET_STATISTICS_RESPONSE, message.getInteger(at), 0, uposStatistics,
                  manufacturerStatistics);
            return;
         default:
            if (!deviceMessage(partner, id, req, message, at))
               status(partner, req, NCR_STATUS_E_INVALID_MESSAGE_ID);
            return;
      }
      status(partner, req, 0);
   }

   /**
    * A device's own request (id 100 up): answer it and return true, or return false for an id the
    * device does not know (answered with status 117).
    */
   protected boolean deviceMessage(NCRSDAddress partner, short id, int req, NCRByteBuffer message, int[] at)
         throws Exception
   {
      return false;
   }

   // The result of diagnostic test number test: it fails while the device has no power
   protected String runTest(int test, String parameters)
   {
      if (powerState != PS_ONLINE)
         return "failed: power is " + POWER.get(powerState - PS_ONLINE);
      return "passed: test " + test + " of " + module;
   }

   public void connectionLost(NCRSDAddress partner)
   {
      super.connectionLost(partner);
      synchronized (this)
      {
         leave(partner);
      }
   }

   private void leave(NCRSDAddress partner)
   {
      opened.remove(partner);
      enabled.remove(partner);
      if (partner.equals(claimedBy))
         claimedBy = null;
   }

   // Typed commands: words[0] is the command
   public synchronized void command(String[] words) throws Exception
   {
      int state = words.length > 1 ? POWER.indexOf(words[1]) : -1;
      if (words[0].equals("health") && words.length > 1 && HEALTH.contains(words[1]))
      {
         for (NCRSDAddress partner : new ArrayList<NCRSDAddress>(opened))
            send(partner, MESSAGE_ID_STATE_OF_HEALTH_CHANGE, HEALTH.indexOf(words[1]));
         show("health " + words[1]);
         return;
      }
      if (!words[0].equals("power") || state < 0)
      {
         show("commands: power on|off|offline|offoffline, health ok|offline|off|offoffline");
         return;
      }
      powerState = state += PS_ONLINE;
      for (NCRSDAddress partner : new ArrayList<NCRSDAddress>(opened))
         send(partner, MESSAGE_ID_POWER_STATE_CHANGE, state);
      show("power " + words[1]);
   }

   protected void status(NCRSDAddress partner, int req, int status)
   {
      send(partner, MESSAGE_ID_STATUS_RESPONSE, req, status);
   }

   // Sends to every service that enabled the device; false when none did
   protected boolean sendToEnabled(Object... fields)
   {
      for (NCRSDAddress partner : new ArrayList<NCRSDAddress>(enabled))
         send(partner, fields);
      return !enabled.isEmpty();
   }

   // A byte array reply (the device's id): [req][status][count][bytes], of a string's or an array's bytes
   protected boolean bytes(NCRSDAddress partner, short id, int req, Object data)
   {
      byte[] bytes = data instanceof String ? ((String)data).getBytes() : (byte[])data;
      send(partner, id, req, 0, bytes.length, bytes);
      return true;
   }

   /**
    * Sends one message, field by field: Short, Integer, Byte, String, byte[] (the bytes alone) and a
    * Map of strings as [int count]{name, value}. It goes unasked: the service reads a reply by the
    * request id it carries.
    */
   protected void send(NCRSDAddress partner, Object... fields)
   {
      NCRByteBuffer message = new NCRByteBuffer(64);
      for (Object field : fields)
      {
         if (field instanceof Short)
            message.addShortInteger((Short)field);
         else if (field instanceof Integer)
            message.addInteger((Integer)field);
         else if (field instanceof Byte)
            message.addByte((Byte)field);
         else if (field instanceof String)
            message.addString((String)field);
         else if (field instanceof byte[])
         {
            if (((byte[])field).length > 0)
               message.addData((byte[])field);
         }
         else
         {
            Map<?, ?> map = (Map<?, ?>)field;
            message.addInteger(map.size());
            for (Map.Entry<?, ?> entry : map.entrySet())
            {
               message.addString(String.valueOf(entry.getKey()));
               message.addString(String.valueOf(entry.getValue()));
            }
         }
      }
      try
      {
         NCRByteBuffer buffer = sd.getMessageBuffer(message.getUsedSize());
         buffer.addData(message);
         transmitMessage(myAddr, partner, buffer);
      }
      catch (Exception e)
      {
         show("cannot send: " + e);
      }
   }

   protected static void count(Map<String, Integer> statistics, String statistic)
   {
      Integer value = statistics.get(statistic);
      statistics.put(statistic, value == null ? 1 : value + 1);
   }

   protected void show(String line)
   {
      Console.show(name + ": " + line);
   }
}
