package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.loader.JposServiceLoader;

/**
 * A short JavaPOS application: opens the logical name given on its command line through its jpos
 * control (jpos.&lt;category&gt;, the category read from the name's JCL entry), claims and enables the
 * device, prints each event it receives, calls the control's methods typed on its input (see typed), and
 * closes at the end of its input.
 */
public final class Example implements DataListener, ErrorListener, StatusUpdateListener, DirectIOListener,
      OutputCompleteListener
{
   // The properties a data event fills, by category
   private static final Map<String, String[]> DATA = new HashMap<String, String[]>();
   static
   {
      DATA.put("Scanner", new String[] {"ScanData", "ScanDataLabel", "ScanDataType"});
      DATA.put("MSR", new String[] {"Track1Data", "Track2Data", "Track3Data", "AccountNumber", "ExpirationDate",
            "Surname", "FirstName", "ServiceCode"});
      DATA.put("PINPad", new String[] {"EncryptedPIN", "AdditionalSecurityInformation"});
      DATA.put("MICR", new String[] {"RawData", "AccountNumber", "Amount", "BankNumber", "EPC", "SerialNumber",
            "TransitNumber", "CheckType", "CountryCode"});
      DATA.put("POSKeyboard", new String[] {"POSKeyData", "POSKeyEventType"});
      DATA.put("ImageScanner", new String[] {"FrameType", "ImageType", "ImageWidth", "ImageHeight", "BitsPerPixel",
            "ImageLength"});
      DATA.put("SignatureCapture", new String[] {"RawData", "PointArray"});
      DATA.put("Biometrics", new String[] {"BIR"});
   }

   private final BaseControl control;
   private final String category;

   private Example(BaseControl control, String category)
   {
      this.control = control;
      this.category = category;
   }

   public static void main(String[] args) throws Exception
   {
      if (args.length != 1)
      {
         System.err.println("usage: example.Example <logical name>");
         System.exit(2);
      }
      JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(args[0]);
      if (entry == null)
      {
         System.err.println("no JavaPOS entry named " + args[0]);
         System.exit(1);
      }
      String category = (String)entry.getPropertyValue(JposEntry.DEVICE_CATEGORY_PROP_NAME);
      BaseControl control = (BaseControl)Class.forName("jpos." + category).newInstance();
      Example example = new Example(control, category);
      for (String kind : new String[] {"Data", "Error", "StatusUpdate", "DirectIO", "OutputComplete"})
      {
         Method add = find(control, "add" + kind + "Listener");
         if (add != null)
            add.invoke(control, example);
      }
      try
      {
         control.open(args[0]);
         try
         {
            control.claim(1000);
         }
         catch (JposException e)
         {
            // A sharable device is not claimed
            if (e.getErrorCode() != JposConst.JPOS_E_ILLEGAL)
               throw e;
         }
         // Power reports when the device gives them
         if (!Integer.valueOf(JposConst.JPOS_PR_NONE).equals(example.call("getCapPowerReporting")))
            example.call("setPowerNotify", JposConst.JPOS_PN_ENABLED);
         control.setDeviceEnabled(true);
         example.call("setDecodeData", true);
         example.call("setDataEventEnabled", true);
         System.out.println(args[0] + " enabled: " + control.getPhysicalDeviceName());
         BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
         // Each line calls a method of the control: its name, then its arguments ("beginInsertion 5000")
         for (String line; (line = in.readLine()) != null;)
            if (!line.trim().isEmpty())
               example.typed(line.trim().split("\\s+"));
         control.close();
         System.out.println(args[0] + " closed");
      }
      catch (JposException e)
      {
         System.out.println(args[0] + ": " + e.getMessage() + " (error " + e.getErrorCode() + ")");
         System.exit(1);
      }
      System.exit(0);
   }

   private static Method find(Object object, String name)
   {
      for (Method method : object.getClass().getMethods())
         if (method.getName().equals(name))
            return method;
      return null;
   }

   /**
    * Calls the control's method that a typed line names with the words after the name as its
    * arguments: int, long, boolean, String, byte[] (its characters, or hex after "0x"); an int[],
    * String[], byte[][], boolean[] or int[][] is an array of one element that the method may fill.
    * Prints what it returns or fills, or its error.
    */
   private void typed(String[] words)
   {
      for (Method method : control.getClass().getMethods())
      {
         Class<?>[] types = method.getParameterTypes();
         if (!method.getName().equals(words[0]) || types.length != words.length - 1)
            continue;
         StringBuilder line = new StringBuilder(words[0]);
         try
         {
            Object[] args = new Object[types.length];
            for (int i = 0; i < args.length; i++)
            {
               String word = words[i + 1];
               args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == long.class ? Long.valueOf(word)
                     : types[i] == boolean.class ? Boolean.valueOf(word) : types[i] == int[].class
                     ? new int[] {Integer.parseInt(word)} : types[i] == String[].class ? new String[] {word}
                     : types[i] == byte[][].class ? new byte[1][] : types[i] == byte[].class ? bytes(word)
                     : types[i] == boolean[].class ? new boolean[1] : types[i] == int[][].class ? new int[1][] : word;
            }
            Object result = method.invoke(control, args);
            if (method.getReturnType() != void.class)
               line.append(" = ").append(text(result));
            for (Object arg : args)
               if (arg != null && arg.getClass().isArray() && !(arg instanceof byte[]))
                  line.append(' ').append(text(Array.get(arg, 0)));
         }
         catch (InvocationTargetException e)
         {
            Throwable cause = e.getCause();
            line.append(": ").append(cause instanceof JposException ? cause.getMessage() + " (error "
                  + ((JposException)cause).getErrorCode() + ", extended " + ((JposException)cause).getErrorCodeExtended()
                  + ")" : cause);
         }
         catch (Exception e)
         {
            line.append(": ").append(e);
         }
         System.out.println(line);
         return;
      }
      System.out.println("no method " + words[0] + " with " + (words.length - 1) + " arguments");
   }

   private static byte[] bytes(String word)
   {
      if (!word.startsWith("0x"))
         return word.getBytes();
      byte[] bytes = new BigInteger("01" + word.substring(2), 16).toByteArray();
      return Arrays.copyOfRange(bytes, 1, bytes.length);
   }

   // Bytes as text, or in hex when not printable; other arrays as lists
   private static String text(Object value)
   {
      if (value instanceof Object[] || value instanceof int[])
         return value instanceof int[] ? Arrays.toString((int[])value) : Arrays.toString((Object[])value);
      if (!(value instanceof byte[]) || new String((byte[])value).matches("\\p{Print}*"))
         return value instanceof byte[] ? new String((byte[])value) : String.valueOf(value);
      StringBuilder hex = new StringBuilder("0x");
      for (byte b : (byte[])value)
         hex.append(String.format("%02x", b));
      return hex.toString();
   }

   // Calls a method of the control by name: null when the device has no such method
   private Object call(String name, Object... args) throws Exception
   {
      Method method = find(control, name);
      try
      {
         return method == null ? null : method.invoke(control, args);
      }
      catch (InvocationTargetException e)
      {
         throw (Exception)e.getCause();
      }
   }

   public void dataOccurred(DataEvent e)
   {
      StringBuilder line = new StringBuilder("DataEvent status=" + e.getStatus());
      try
      {
         for (String property : DATA.containsKey(category) ? DATA.get(category) : new String[0])
         {
            Object value = call("get" + property);
            line.append(' ').append(property).append('=').append(text(value));
         }
         // Each data event turns data events off: ready for the next one
         call("setDataEventEnabled", true);
      }
      catch (Exception x)
      {
         line.append(" (").append(x).append(')');
      }
      System.out.println(line);
   }

   public void errorOccurred(ErrorEvent e)
   {
      System.out.println("ErrorEvent code=" + e.getErrorCode() + " extended=" + e.getErrorCodeExtended()
            + " locus=" + e.getErrorLocus() + " response=" + e.getErrorResponse());
   }

   public void statusUpdateOccurred(StatusUpdateEvent e)
   {
      System.out.println("StatusUpdateEvent status=" + e.getStatus());
   }

   public void directIOOccurred(DirectIOEvent e)
   {
      System.out.println("DirectIOEvent number=" + e.getEventNumber() + " data=" + e.getData() + " object=" + e.getObject());
   }

   public void outputCompleteOccurred(OutputCompleteEvent e)
   {
      System.out.println("OutputCompleteEvent id=" + e.getOutputID());
   }
}
