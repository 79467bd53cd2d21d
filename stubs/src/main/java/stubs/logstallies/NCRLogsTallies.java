// Stand-in for the NCRLogsTallies provider (logs and tallies) that NCRLogsTalliesProxy talks to:
// keeps the logs and tallies in memory, shows each logged event and each tally change.
package stubs.logstallies;

import com.norsarel.retail.service.ANCRSDSimpleProvider;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDProviderInfo;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.Console;

public final class NCRLogsTallies extends ANCRSDSimpleProvider
{
   // Statuses of INCRLogsTalliesConst
   static final int SUCCESS = 0, FAILURE = 1, UNKNOWN_MESSAGE = 2, INVALID_PARAMETER = 9;

   private static final class Tally
   {
      final String sName;
      int nValue, nThreshold;
      boolean bReset, bDeleted;

      Tally(String sName)
      {
         this.sName = sName;
      }
   }

   private final NCRSDProviderInfo info = new NCRSDProviderInfo("NCRLogsTallies", 0, 1, "", "");
   // Handle (log ID or tally ID) -> "source/extraID"
   private final Map<Integer, String> logs = new HashMap<Integer, String>();
   private final Map<Integer, String> tallyHandles = new HashMap<Integer, String>();
   // "source/extraID" -> its tallies; the index is the position in the list, kept across open and close
   private final Map<String, List<Tally>> tallies = new HashMap<String, List<Tally>>();
   private int nNextHandle = 1;
   // Capabilities answered to the handshake: 1 logs, 2 tallies
   private int nCaps = 3;

   public static void start() throws Exception
   {
      final NCRLogsTallies provider = new NCRLogsTallies();
      provider.initialize();
      Console.register("logstallies", new Console.Handler()
      {
         public void command(String[] words)
         {
            if (words[0].equals("caps") && words.length == 2)
               Console.show("logstallies: caps " + (provider.nCaps = Integer.parseInt(words[1])));
            else
               Console.show("logstallies: caps <n> (1 logs, 2 tallies, 3 both; for later connections)");
         }
      });
      Console.show("logstallies online");
   }

   public synchronized void messageReceived(NCRSDAddress partner, NCRSDAddress me, NCRByteBuffer msg, int nProxyReqID, int nRespID)
   {
      try
      {
         handle(partner, msg, nProxyReqID);
      }
      catch (Exception e)
      {
         Console.show("logstallies: " + e);
      }
   }

   private void handle(NCRSDAddress partner, NCRByteBuffer msg, int nProxyReqID) throws Exception
   {
      int[] pos = { 0 };
      int nID = msg.getShortInteger(pos) & 0xFFFF;
      int nStatus = SUCCESS;
      // the answer after the status, for the requests that get one: an int, and for 265 a boolean
      int nAnswer = 0;
      boolean bAnswer = false;
      if (nID == 0xFFFF)
      {
         nAnswer = nCaps;
      }
      else if (nID == 1 || nID == 256)
      {
         String sSource = msg.getString(pos) + "/" + msg.getString(pos);
         if (sSource.startsWith("/"))
            nStatus = INVALID_PARAMETER;
         else
         {
            int nHandle = nNextHandle++;
            (nID == 1 ? logs : tallyHandles).put(Integer.valueOf(nHandle), sSource);
            if (!tallies.containsKey(sSource))
               tallies.put(sSource, new ArrayList<Tally>());
            Console.show("logstallies: " + (nID == 1 ? "log " : "tally ") + sSource + " opened, ID " + nHandle);
            nAnswer = nHandle;
         }
      }
      else if (nID == 2 || nID == 257)
      {
         String sSource = (nID == 2 ? logs : tallyHandles).remove(Integer.valueOf(msg.getInteger(pos)));
         if (sSource == null)
            nStatus = FAILURE;
         else
            Console.show("logstallies: " + (nID == 2 ? "log " : "tally ") + sSource + " closed");
      }
      else if (nID == 3)
      {
         String sSource = logs.get(Integer.valueOf(msg.getInteger(pos)));
         int nEvent = msg.getInteger(pos);
         String[] strings = new String[msg.getInteger(pos)];
         for (int i = 0; i < strings.length; i++)
            strings[i] = msg.getString(pos);
         msg.getInteger(pos);
         byte[] data = new byte[msg.getInteger(pos)];
         if (data.length > 0)
            msg.getData(pos, data);
         msg.getInteger(pos);
         int nSeverity = msg.getInteger(pos);
         int nCategory = msg.getInteger(pos);
         if (sSource == null)
            nStatus = FAILURE;
         else
            Console.show("logstallies: event " + sSource + " code 0x" + Integer.toHexString(nEvent) + " severity "
                  + nSeverity + " category " + nCategory + " strings " + Arrays.toString(strings)
                  + (data.length > 0 ? " data " + data.length + " bytes" : ""));
      }
      else if (nID >= 258 && nID <= 265)
      {
         String sSource = tallyHandles.get(Integer.valueOf(msg.getInteger(pos)));
         List<Tally> list = sSource == null ? null : tallies.get(sSource);
         if (list == null)
            nStatus = FAILURE;
         else if (nID == 258)
         {
            String sName = msg.getString(pos);
            boolean bSumTotal = msg.getBoolean(pos);
            int nIndex = 0;
            while (nIndex < list.size() && (list.get(nIndex).bDeleted || !list.get(nIndex).sName.equals(sName)))
               nIndex++;
            if (nIndex == list.size())
            {
               list.add(new Tally(sName));
               Console.show("logstallies: tally " + sSource + " " + sName + " registered, index " + nIndex
                     + (bSumTotal ? ", sum total" : ""));
            }
            nAnswer = nIndex;
         }
         else if (nID == 260)
         {
            StringBuilder sb = new StringBuilder("logstallies: tallies " + sSource + " flushed:");
            for (Tally t : list)
               if (!t.bDeleted)
                  sb.append(" ").append(t.sName).append("=").append(t.nValue);
            Console.show(sb.toString());
         }
         else
         {
            int nIndex = msg.getInteger(pos);
            Tally t = (nIndex >= 0 && nIndex < list.size()) ? list.get(nIndex) : null;
            if (t == null || t.bDeleted)
               nStatus = FAILURE;
            else if (nID == 259 || nID == 262)
            {
               int nValue = msg.getInteger(pos);
               t.nValue = (nID == 259 ? t.nValue + nValue : nValue);
               String sLine = "logstallies: tally " + sSource + " " + t.sName + " = " + t.nValue;
               if (nID == 259 && t.nThreshold > 0 && t.nValue >= t.nThreshold)
               {
                  sLine += ", threshold " + t.nThreshold + " reached" + (t.bReset ? ", reset to 0" : "");
                  if (t.bReset)
                     t.nValue = 0;
               }
               Console.show(sLine);
            }
            else if (nID == 261)
            {
               t.bDeleted = true;
               Console.show("logstallies: tally " + sSource + " " + t.sName + " deleted");
            }
            else if (nID == 263)
               nAnswer = t.nValue;
            else if (nID == 264)
            {
               t.nThreshold = msg.getInteger(pos);
               t.bReset = msg.getBoolean(pos);
               Console.show("logstallies: tally " + sSource + " " + t.sName + " threshold " + t.nThreshold
                     + (t.bReset ? ", reset on threshold" : ""));
            }
            else
            {
               nAnswer = t.nThreshold;
               bAnswer = t.bReset;
            }
         }
      }
      else
         nStatus = UNKNOWN_MESSAGE;
      NCRByteBuffer reply = sd.getMessageBuffer(11);
      reply.addShortInteger((short)0);
      reply.addInteger(nStatus);
      // a failed request still gets its answer fields, so the proxy's tracker parses the reply
      if (nID == 0xFFFF || nID == 1 || nID == 256 || nID == 258 || nID == 263 || nID == 265)
         reply.addInteger(nAnswer);
      if (nID == 265)
         reply.addBoolean(bAnswer);
      respondToMessage(myAddr, partner, reply, nProxyReqID);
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
