/*
 * Runs one echo provider of interface ITEcho as a process of its own, picked by the first
 * argument: the simple provider base, or the legacy base brought online through a discovery call.
 * Both kinds decode a request with upper and answer with reply, so the same text gets the same
 * bytes back from either. After printing "online" it takes commands from standard input until
 * input ends, then exits.
 */
package it;

import com.norsarel.retail.service.ANCRBaseServiceProvider;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.ANCRSDSimpleProvider;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDProviderInfo;
import com.norsarel.retail.service.NCRServiceDiscovery;
import com.norsarel.retail.util.NCRByteBuffer;
import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * A provider process for the SD tests: "simple" (ANCRSDSimpleProvider) or "legacy"
 * (ANCRBaseServiceProvider through NCRServiceDiscovery.providerOnline) of interface ITEcho. It
 * answers [1][req][text] with [2][req][status 0][TEXT]; typed "push TEXT" sends [3][0][0][TEXT] to
 * its partners unasked, "offline" takes it offline.
 */
public final class SDPartner
{
   static final NCRSDProviderInfo INFO = new NCRSDProviderInfo("ITEcho", 0, 1, "ITGroup", "ITModule");

   /**
    * Appends the message ID, the request ID, a status of 0 and the text, then returns the same
    * buffer. For example, a request [1][7]["hello"] is answered with [2][7][0]["HELLO"].
    */
   static NCRByteBuffer reply(NCRByteBuffer buffer, short nID, int nReq, String sText)
   {
      buffer.addShortInteger(nID);
      buffer.addInteger(nReq);
      buffer.addInteger(0);
      buffer.addString(sText);
      return buffer;
   }

   /**
    * Reads from the start of the message and skips the short message ID. It stores the request ID
    * in req[0] for the caller and returns the text in upper case.
    */
   static String upper(NCRByteBuffer msg, int[] req) throws Exception
   {
      int[] offset = { 0 };
      msg.getShortInteger(offset);
      req[0] = msg.getInteger(offset);
      return msg.getString(offset).toUpperCase();
   }

   static class Simple extends ANCRSDSimpleProvider
   {
      public void messageReceived(NCRSDAddress partner, NCRSDAddress me, NCRByteBuffer msg, int nProxyReqID, int nRespID)
      {
         try
         {
            int[] req = { 0 };
            String sText = upper(msg, req);
            // Passing nProxyReqID back routes the reply to the proxy request that asked.
            respondToMessage(myAddr, partner, reply(sd.getMessageBuffer(64), (short)2, req[0], sText), nProxyReqID);
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }

      public void connectionMade(NCRSDAddress partner)
      {
         super.connectionMade(partner);
         System.out.println("connected");
      }

      /**
       * Sends message ID 3 with request ID 0 to every connected partner, without any request.
       */
      void push(String sText) throws Exception
      {
         broadcastMessage(myAddr, reply(sd.getMessageBuffer(64), (short)3, 0, sText));
      }

      protected NCRSDProviderInfo getProviderInfo()
      {
         return INFO;
      }

      protected int getSpecialSupportFlags()
      {
         return 0;
      }
   }

   static class Legacy extends ANCRBaseServiceProvider
   {
      protected void connectionMade(ANCRSDBaseConnectionHandler proxy)
      {
         super.connectionMade(proxy);
         System.out.println("connected");
      }

      protected void messageReceived(NCRByteBuffer msg, ANCRSDBaseConnectionHandler proxy)
      {
         try
         {
            int[] req = { 0 };
            String sText = upper(msg, req);
            transmitMessage(proxy, reply(new NCRByteBuffer(64), (short)2, req[0], sText), false);
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }

      public void terminate()
      {
      }
   }

   public static void main(String[] args) throws Exception
   {
      Simple simple = null;
      if (args[0].equals("simple"))
      {
         simple = new Simple();
         simple.initialize();
      }
      else
      {
         Legacy legacy = new Legacy();
         legacy.initialize();
         new NCRServiceDiscovery().providerOnline(legacy, INFO);
      }
      System.out.println("online");
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      // Each line is one command, and any other line is ignored; both push and offline act on the
      // simple provider.
      for (String line; (line = in.readLine()) != null;)
      {
         if (line.startsWith("push "))
            simple.push(line.substring(5));
         else if (line.equals("offline"))
         {
            simple.terminate();
            System.out.println("offline");
         }
      }
      // Reached when standard input ends; it ends the process even while discovery threads still
      // run.
      System.exit(0);
   }
}
