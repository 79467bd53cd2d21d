// Stand-in for a scale's model layer (INCRScaleModelLayerProviderConst; ScaleService reads the replies
// and events in processDeviceSpecificMessage). A person's part, typed: "<name> put <kg>" sets down a
// weight (e.g. 1.250; weights go in thousandths of the unit, kilograms) and "<name> take" takes it off.
// The net weight is the load less the zero point (zeroScale) and the tare; it is stable at once, and
// it is under zero below 0 and overweight above MaximumWeight. readWeight answers at once when there
// is a weight (or a zero one with ZeroValid), else when one is set down, or with zero weight (204) at
// its timeout; synchronously with the weight (115), asynchronously with a data event (112). With
// StatusNotify enabled each change is a status update (118). The display shows its text on stdout.
package stubs.devices;

import com.norsarel.retail.jpos.services.scale.INCRScaleConst;
import com.norsarel.retail.jpos.services.scale.INCRScaleModelLayerProviderConst;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.util.NCRByteBuffer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jpos.ScaleConst;
import jpos.config.JposEntry;

public class ScaleModel extends ModelLayer implements INCRScaleModelLayerProviderConst, INCRScaleConst
{
   private static final Timer TIMER = new Timer("scale read timeouts", true);

   // The load on the platter and the zero point, in thousandths of a kilogram
   private int load;
   private int zero;
   private String display = "";
   private final byte[] rom;
   // The reads waiting for a weight: service, request id (0: asynchronous)
   private final List<Object[]> reads = new ArrayList<Object[]>();

   public ScaleModel(JposEntry entry)
   {
      super(entry);
      for (short cap : new short[] {NUM_PROP_ID_CAP_DISPLAY, NUM_PROP_ID_CAP_DISPLAY_TEXT, NUM_PROP_ID_CAP_TARE_WEIGHT,
            NUM_PROP_ID_CAP_ZERO_SCALE, NUM_PROP_ID_CAP_STATUS_UPDATE})
         numbers.put(cap, 1);
      numbers.put(NUM_PROP_ID_CAP_PRICE_CALC, 0);
      numbers.put(NUM_PROP_ID_WEIGHT_UNIT, ScaleConst.SCAL_WU_KILOGRAM);
      numbers.put(NUM_PROP_ID_MAX_WEIGHT, 15000);
      numbers.put(NUM_PROP_ID_MAX_DISPLAY_TEXT_CHARS, 20);
      numbers.put(NUM_PROP_ID_SCALE_LIVE_WEIGHT, 0);
      numbers.put(NUM_PROP_ID_ASYNC_MODE, 0);
      numbers.put(NUM_PROP_ID_TARE_WEIGHT, 0);
      numbers.put(NUM_PROP_ID_STATUS_NOTIFY, ScaleConst.SCAL_SN_DISABLED);
      numbers.put(NUM_PROP_ID_ZERO_VALID, 0);
      writable.addAll(Arrays.asList(NUM_PROP_ID_ASYNC_MODE, NUM_PROP_ID_TARE_WEIGHT, NUM_PROP_ID_STATUS_NOTIFY,
            NUM_PROP_ID_ZERO_VALID));
      uposStatistics.put("CommunicationErrorCount", 0);
      uposStatistics.put("GoodWeightReadCount", 0);
      rom = ("ROM " + module + " firmware 1.0").getBytes();
   }

   private int net()
   {
      return load - zero - numbers.get(NUM_PROP_ID_TARE_WEIGHT);
   }

   // The scale's status for the net weight: 0 stable, or under zero, zero weight, overweight
   private int status()
   {
      int net = net();
      return net < 0 ? NCR_ESCAL_UNDERZERO : net == 0 ? NCR_ESCAL_ZEROWEIGHT
            : net > numbers.get(NUM_PROP_ID_MAX_WEIGHT) ? NCR_ESCAL_OVERWEIGHT : 0;
   }

   protected boolean deviceMessage(NCRSDAddress partner, short id, int req, NCRByteBuffer message, int[] at)
         throws Exception
   {
      switch (id)
      {
         case MESSAGE_ID_READ_WEIGHT:
         {
            int timeout = message.getInteger(at);
            boolean async = numbers.get(NUM_PROP_ID_ASYNC_MODE) != 0;
            if (async)
               status(partner, req, 0);
            final Object[] read = {partner, async ? 0 : req};
            if (status() != NCR_ESCAL_ZEROWEIGHT || numbers.get(NUM_PROP_ID_ZERO_VALID) != 0)
               answer(read, status());
            else
            {
               reads.add(read);
               if (timeout >= 0)
                  TIMER.schedule(new TimerTask()
                  {
                     public void run()
                     {
                        timedOut(read);
                     }
                  }, timeout);
            }
            return true;
         }
         case MESSAGE_ID_CLEAR_INPUT:
            for (Object[] read : new ArrayList<Object[]>(reads))
               if (read[0].equals(partner))
                  reads.remove(read);
            break;
         case MESSAGE_ID_ZERO_SCALE:
            zero = load;
            show("zeroed");
            weighed();
            break;
         case MESSAGE_ID_DISPLAY_TEXT:
         {
            String text = message.getString(at);
            if (text.length() > numbers.get(NUM_PROP_ID_MAX_DISPLAY_TEXT_CHARS))
            {
               status(partner, req, NCR_STATUS_E_ILLEGAL);
               return true;
            }
            display = text;
            show("display: " + text);
            break;
         }
         case MESSAGE_ID_LCD_OUTPUT:
         case MESSAGE_ID_DISPLAY_OUTPUT:
            display = message.getString(at);
            show("display: " + display);
            break;
         case MESSAGE_ID_SCALE_DIRECT:
            show("raw output: " + message.getString(at));
            break;
         case MESSAGE_ID_SCALE_STATUS:
            return bytes(partner, MESSAGE_ID_BYTE_ARRAY_RESPONSE, req, "weight=" + kg(net()) + " status=" + status() + " zero=" + kg(zero) + " tare="
                  + kg(numbers.get(NUM_PROP_ID_TARE_WEIGHT)));
         case MESSAGE_ID_SCALE_DISPLAY_STATUS:
            return bytes(partner, MESSAGE_ID_BYTE_ARRAY_RESPONSE, req, "display=" + display);
         case MESSAGE_ID_SCALE_ROM_VERSION:
            return bytes(partner, MESSAGE_ID_BYTE_ARRAY_RESPONSE, req, "1.0");
         case MESSAGE_ID_SCALE_READ_ROM:
         {
            int address = message.getInteger(at);
            if (address < 0 || address >= rom.length)
            {
               status(partner, req, NCR_STATUS_E_ILLEGAL);
               return true;
            }
            return bytes(partner, MESSAGE_ID_BYTE_ARRAY_RESPONSE, req, Arrays.copyOfRange(rom, address, Math.min(rom.length, address + 16)));
         }
         case MESSAGE_ID_LIVE_WEIGHT:
            send(partner, MESSAGE_ID_INTEGER_RESPONSE, req, 0, numbers.get(NUM_PROP_ID_SCALE_LIVE_WEIGHT));
            return true;
         default:
            return false;
      }
      status(partner, req, 0);
      return true;
   }

   // Ends a read: the weight (115) to a synchronous one, a data event (112) to an asynchronous one
   private void answer(Object[] read, int status)
   {
      int weight = status == 0 ? net() : 0;
      if (status == 0)
         count(uposStatistics, "GoodWeightReadCount");
      NCRSDAddress partner = (NCRSDAddress)read[0];
      if ((Integer)read[1] != 0)
         send(partner, MESSAGE_ID_INTEGER_RESPONSE, read[1], status, weight);
      else
         send(partner, MESSAGE_ID_DATA_EVENT, weight, status);
      show("read " + (status == 0 ? kg(weight) + " kg" : "status " + status));
   }

   private synchronized void timedOut(Object[] read)
   {
      if (reads.remove(read))
         answer(read, NCR_ESCAL_ZEROWEIGHT);
   }

   // The load or the zero point changed: the live weight, the waiting reads and the status updates
   private void weighed()
   {
      int status = status();
      numbers.put(NUM_PROP_ID_SCALE_LIVE_WEIGHT, status == 0 ? net() : 0);
      if (status != NCR_ESCAL_ZEROWEIGHT || numbers.get(NUM_PROP_ID_ZERO_VALID) != 0)
      {
         for (Object[] read : reads)
            answer(read, status);
         reads.clear();
      }
      if (numbers.get(NUM_PROP_ID_STATUS_NOTIFY) == ScaleConst.SCAL_SN_ENABLED)
         sendToEnabled(MESSAGE_ID_STATUS_UPDATE_EVENT, status);
   }

   private static String kg(int thousandths)
   {
      return BigDecimal.valueOf(thousandths, 3).toPlainString();
   }

   public synchronized void command(String[] words) throws Exception
   {
      if (words[0].equals("put") && words.length > 1)
      {
         load = new BigDecimal(words[1]).movePointRight(3).intValue();
         show("load " + kg(load) + " kg, net " + kg(net()) + " kg");
         weighed();
      }
      else if (words[0].equals("take"))
      {
         load = 0;
         show("load taken off, net " + kg(net()) + " kg");
         weighed();
      }
      else
      {
         if (!words[0].equals("power") && !words[0].equals("health"))
            show("commands: put <kg>, take");
         super.command(words);
      }
   }
}
