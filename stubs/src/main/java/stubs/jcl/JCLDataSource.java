// Stand-in for the NCRJCLConfigDataSource provider (INCRJCLDSProtocol, notes.md section 7): a remote tool that edits
// the JavaPOS registry (JCL) of a running application through its JCLDataSourceProxy. Each typed command is sent as
// a request to the application that connected last and its reply is shown: "jcl list", "jcl open|create|delete
// <entry>", "jcl set <entry> <property> <value>", "jcl deleteprop <entry> <property>", "jcl deleteprefix <entry>
// <prefix>", "jcl save", "jcl reload" (no reply).
package stubs.jcl;

import com.norsarel.retail.service.ANCRSDSimpleProvider;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDProviderInfo;
import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import stubs.Console;

public final class JCLDataSource extends ANCRSDSimpleProvider
{
   // Reply layouts, by the strings an item takes: status; list of names; entry (status, then name/value pairs)
   static final int STATUS = 0, LIST = 1, ENTRY = 2;
   // Command -> {message id, string arguments, reply layout}
   static final TreeMap<String, int[]> COMMANDS = new TreeMap<String, int[]>();
   static
   {
      COMMANDS.put("create", new int[] { 0x4401, 1, ENTRY });
      COMMANDS.put("open", new int[] { 0x4402, 1, ENTRY });
      COMMANDS.put("delete", new int[] { 0x4403, 1, STATUS });
      COMMANDS.put("list", new int[] { 0x4404, 0, LIST });
      COMMANDS.put("deleteprop", new int[] { 0x4405, 2, STATUS });
      COMMANDS.put("deleteprefix", new int[] { 0x4406, 2, STATUS });
      COMMANDS.put("set", new int[] { 0x4407, 3, STATUS });
      COMMANDS.put("save", new int[] { 0x4420, 0, STATUS });
      COMMANDS.put("reload", new int[] { 0x44C0, 0, -1 });
   }

   private static final class Reply extends NCRSDRequestTracker
   {
      final int nLayout;
      int nStatus;
      final List<String> items = new ArrayList<String>();

      Reply(int nReqID, int nLayout)
      {
         super(nReqID);
         this.nLayout = nLayout;
      }

      public void parseResponse(NCRByteBuffer buf, int[] pos) throws Exception
      {
         if (nLayout != LIST)
            nStatus = buf.getInteger(pos);
         if (nLayout != STATUS && nStatus == 0)
            for (int n = buf.getInteger(pos) * nLayout; n > 0; n--)
               items.add(buf.getString(pos));
      }
   }

   private final NCRSDProviderInfo info = new NCRSDProviderInfo("NCRJCLConfigDataSource", 0, 1, "", "");

   public static void start() throws Exception
   {
      final JCLDataSource provider = new JCLDataSource();
      provider.initialize();
      Console.register("jcl", new Console.Handler()
      {
         public void command(String[] words) throws Exception
         {
            provider.command(words);
         }
      });
      Console.show("jcl: NCRJCLConfigDataSource online");
   }

   void command(String[] words) throws Exception
   {
      int[] command = COMMANDS.get(words[0]);
      if (command == null || words.length < command[1] + 1)
      {
         Console.show("jcl: list | open|create|delete <entry> | set <entry> <property> <value> | deleteprop <entry> "
               + "<property> | deleteprefix <entry> <prefix> | save | reload");
         return;
      }
      NCRSDAddress app;
      int nID;
      synchronized (partnersListLock)
      {
         if (partnersList.isEmpty())
         {
            Console.show("jcl: no application connected");
            return;
         }
         app = (NCRSDAddress)partnersList.getLast();
         nID = nReqID++;
      }
      NCRByteBuffer request = sd.getMessageBuffer(256);
      request.addShortInteger((short)command[0]);
      Reply reply = command[2] < 0 ? null : new Reply(nID, command[2]);
      if (reply != null)
         request.addInteger(nID);
      for (int i = 1; i <= command[1]; i++)
         // the value is the rest of the line
         request.addString(i < 3 ? words[i] : String.join(" ", Arrays.copyOfRange(words, 3, words.length)));
      String sAsked = "jcl: " + String.join(" ", words);
      if (reply == null)
      {
         transmitMessage(myAddr, app, request);
         Console.show(sAsked + ": sent");
         return;
      }
      transmitMessage(myAddr, app, request, reply);
      if (reply.nLayout == LIST)
         Console.show(sAsked + ": " + reply.items.size() + " entries " + new TreeSet<String>(reply.items));
      else if (reply.nLayout == ENTRY && reply.nStatus == 0)
      {
         TreeMap<String, String> props = new TreeMap<String, String>();
         for (int i = 0; i < reply.items.size(); i += 2)
            props.put(reply.items.get(i), reply.items.get(i + 1));
         Console.show(sAsked + ": status 0, " + props.size() + " properties " + props);
      }
      else
         Console.show(sAsked + ": status " + reply.nStatus);
   }

   public void messageReceived(NCRSDAddress partner, NCRSDAddress me, NCRByteBuffer msg, int nProxyReqID, int nRespID)
   {
      int[] pos = { 0 };
      if (msg.getShortInteger(pos) == 0x4400)
         Console.show("jcl: application " + partner + " connected, protocol " + msg.getByte(pos) + "." + msg.getByte(pos));
   }

   public void connectionLost(NCRSDAddress partner)
   {
      super.connectionLost(partner);
      Console.show("jcl: application " + partner + " gone");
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
