// Stand-in for the DataCapture provider that NCRDataCapMaster talks to: shows masters and modules
// coming online and offline and the trace lines they send; "datacapture mask <module> <mask> <level>"
// sets the mask and level of the registered clients of that module (and of those that register later).
package stubs.datacapture;

import com.norsarel.retail.service.ANCRSDSimpleProvider;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDProviderInfo;
import com.norsarel.retail.service.tracking.NCRSDBooleanRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubs.Console;

public final class DataCapture extends ANCRSDSimpleProvider
{
   private static final class Module
   {
      final NCRSDAddress master;
      final int nClientID;
      final String sName;

      Module(NCRSDAddress master, int nClientID, String sName)
      {
         this.master = master;
         this.nClientID = nClientID;
         this.sName = sName;
      }
   }

   private final NCRSDProviderInfo info = new NCRSDProviderInfo("DataCapture", 0, 1, "", "");
   private final List<Module> modules = new ArrayList<Module>();
   // module name -> {mask, level} given to its clients
   private final Map<String, int[]> settings = new HashMap<String, int[]>();
   private int nReqID = 1;

   public static void start() throws Exception
   {
      final DataCapture provider = new DataCapture();
      provider.initialize();
      Console.register("datacapture", new Console.Handler()
      {
         public void command(String[] words) throws Exception
         {
            if (words[0].equals("mask") && words.length >= 4)
            {
               StringBuilder sb = new StringBuilder(words[1]);
               for (int i = 2; i < words.length - 2; i++)
                  sb.append(' ').append(words[i]);
               provider.setMask(sb.toString(), Integer.decode(words[words.length - 2]).intValue(),
                     Integer.decode(words[words.length - 1]).intValue());
            }
            else
               Console.show("datacapture: mask <module> <mask> <level>");
         }
      });
      Console.show("datacapture online");
   }

   void setMask(String sName, int nMask, int nLevel) throws Exception
   {
      List<Module> targets = new ArrayList<Module>();
      synchronized (this)
      {
         settings.put(sName, new int[] { nMask, nLevel });
         for (Module m : modules)
            if (m.sName.equals(sName))
               targets.add(m);
      }
      Console.show("datacapture: " + sName + " mask 0x" + Integer.toHexString(nMask) + " level 0x"
            + Integer.toHexString(nLevel) + ", " + targets.size() + " client(s)");
      for (Module m : targets)
      {
         NCRSDBooleanRequestTracker tracker = new NCRSDBooleanRequestTracker(nextReqID());
         NCRByteBuffer buffer = sd.getMessageBuffer(14);
         buffer.addShortInteger((short)0x600);
         buffer.addInteger(m.nClientID);
         buffer.addInteger(nMask);
         buffer.addInteger(nLevel);
         transmitMessage(myAddr, m.master, buffer, tracker);
         Console.show("datacapture: " + sName + " client " + m.nClientID + (tracker.getResponse() ? " set" : " unknown to its master"));
      }
   }

   private synchronized int nextReqID()
   {
      return nReqID++;
   }

   public synchronized void messageReceived(NCRSDAddress partner, NCRSDAddress me, NCRByteBuffer msg, int nProxyReqID, int nRespID)
   {
      int[] pos = { 0 };
      short nID = msg.getShortInteger(pos);
      NCRByteBuffer reply = null;
      try
      {
         if (nID == 0x500)
         {
            byte nMajor = msg.getByte(pos);
            byte nMinor = msg.getByte(pos);
            Console.show("datacapture: master online " + partner + " protocol " + nMajor + "." + nMinor);
            reply = sd.getMessageBuffer(4);
            reply.addShortInteger((short)0x701);
            reply.addByte((byte)1);
            reply.addByte((byte)3);
         }
         else if (nID == 0x501)
         {
            int nClientID = msg.getInteger(pos);
            String sName = msg.getString(pos);
            msg.getString(pos);
            String sDescription = msg.getString(pos);
            String sVersion = msg.getByte(pos) + "." + msg.getByte(pos) + "." + msg.getByte(pos) + "." + msg.getByte(pos);
            modules.add(new Module(partner, nClientID, sName));
            int[] setting = settings.containsKey(sName) ? settings.get(sName) : new int[2];
            Console.show("datacapture: module online " + sName + " client " + nClientID + " version " + sVersion
                  + " (" + sDescription + ")");
            reply = sd.getMessageBuffer(10);
            reply.addShortInteger((short)0x702);
            reply.addInteger(setting[0]);
            reply.addInteger(setting[1]);
         }
         else if (nID == 0x502)
         {
            Module m = remove(partner, msg.getInteger(pos));
            Console.show("datacapture: module offline " + (m == null ? "unknown" : m.sName));
         }
         else if (nID == 0x503)
         {
            msg.getInteger(pos);
            int nMask = msg.getInteger(pos);
            int nLevel = msg.getInteger(pos);
            char prefix = (char)msg.getByte(pos);
            String sLine = msg.getString(pos) + " " + prefix + msg.getString(pos) + "." + msg.getString(pos) + " "
                  + msg.getString(pos) + (msg.getBoolean(pos) ? " (flag)" : "");
            byte[] data = new byte[msg.getInteger(pos)];
            if (data.length > 0)
               msg.getData(pos, data);
            for (byte b : data)
               sLine += String.format(" %02X", b & 0xFF);
            Console.show("datacapture: trace 0x" + Integer.toHexString(nMask) + "/0x" + Integer.toHexString(nLevel) + " " + sLine);
         }
         if (reply != null)
            respondToMessage(myAddr, partner, reply, nProxyReqID);
      }
      catch (Exception e)
      {
         Console.show("datacapture: " + e);
      }
   }

   private Module remove(NCRSDAddress master, int nClientID)
   {
      for (Iterator<Module> i = modules.iterator(); i.hasNext();)
      {
         Module m = i.next();
         if (m.master.equals(master) && m.nClientID == nClientID)
         {
            i.remove();
            return m;
         }
      }
      return null;
   }

   public void connectionLost(NCRSDAddress partner)
   {
      super.connectionLost(partner);
      synchronized (this)
      {
         for (Iterator<Module> i = modules.iterator(); i.hasNext();)
            if (i.next().master.equals(partner))
               i.remove();
      }
      Console.show("datacapture: master offline " + partner);
   }

   protected NCRSDProviderInfo getProviderInfo()
   {
      return info;
   }

   protected int getSpecialSupportFlags()
   {
      return 0;
   }
}
