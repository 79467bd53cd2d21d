// Stand-in for the InServiceDiags provider, the remote diagnostic tool that NCRInServiceDiagsProxy
// registers each open JavaPOS service with: shows each registration and each service that goes away,
// and takes the tool's requests, typed: "isd access <profile>" (exclusive access of the device),
// "isd test <profile> <number> [parameters]" (runs a test of its test file), "isd release <profile>";
// the replies are shown as they come.
package stubs.isd;

import com.norsarel.retail.service.ANCRSDSimpleProvider;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDProviderInfo;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubs.Console;

public final class InServiceDiags extends ANCRSDSimpleProvider implements Console.Handler
{
   private final NCRSDProviderInfo info = new NCRSDProviderInfo("InServiceDiags", 0, 3, "", "");
   // The registered services: profile (logical name) -> proxy, and back
   private final Map<String, NCRSDAddress> services = new HashMap<String, NCRSDAddress>();
   private final Map<NCRSDAddress, String> profiles = new HashMap<NCRSDAddress, String>();
   private int nCorrelator = 1;

   public static void start() throws Exception
   {
      InServiceDiags provider = new InServiceDiags();
      provider.initialize();
      Console.register("isd", provider);
      Console.show("isd online");
   }

   public synchronized void messageReceived(NCRSDAddress partner, NCRSDAddress me, NCRByteBuffer msg, int nProxyReqID, int nRespID)
   {
      int[] pos = { 0 };
      try
      {
         short nID = msg.getShortInteger(pos);
         if (nID == 0x32)
         {
            // [interface version][version][name][test file][bool][API][category][profile]
            msg.getInteger(pos);
            int nVersion = msg.getInteger(pos);
            String sName = msg.getString(pos);
            String sTestFile = msg.getString(pos);
            msg.getBoolean(pos);
            String sAPI = msg.getString(pos);
            String sCategory = msg.getString(pos);
            String sProfile = msg.getString(pos);
            services.put(sProfile, partner);
            profiles.put(partner, sProfile);
            Console.show("isd: registered " + sProfile + " (" + sAPI + " " + sCategory + " \"" + sName + "\" version "
                  + nVersion + ", test file " + sTestFile + ")");
            return;
         }
         // The replies: [correlator] and what the request got
         String sLine = "isd: " + profiles.get(partner) + " request " + msg.getInteger(pos);
         if (nID == 0x33)
            Console.show(sLine + " exclusive access " + msg.getBoolean(pos));
         else if (nID == 0x34)
            Console.show(sLine + " released");
         else if (nID == 0x35)
            Console.show(sLine + " test status " + msg.getInteger(pos) + ": " + msg.getString(pos));
         else
            Console.show(sLine + " unknown reply " + nID);
      }
      catch (Exception e)
      {
         Console.show("isd: " + e);
      }
   }

   public void command(String[] words) throws Exception
   {
      int nRequest = words.length < 2 ? -1 : Arrays.asList("access", "release", "test").indexOf(words[0]);
      NCRSDAddress service;
      int nID;
      synchronized (this)
      {
         service = nRequest < 0 ? null : services.get(words[1]);
         nID = nCorrelator++;
      }
      if (nRequest < 0 || (nRequest == 2 && words.length < 3))
      {
         Console.show("isd: access <profile>, test <profile> <number> [parameters], release <profile>");
         return;
      }
      if (service == null)
      {
         Console.show("isd: no service registered as " + words[1]);
         return;
      }
      // [request][correlator], and for a test [number][parameters]
      NCRByteBuffer buffer = sd.getMessageBuffer(256);
      buffer.addShortInteger((short)nRequest);
      buffer.addInteger(nID);
      if (nRequest == 2)
      {
         buffer.addInteger(Integer.parseInt(words[2]));
         buffer.addString(words.length > 3 ? words[3] : "");
      }
      transmitMessage(myAddr, service, buffer);
      Console.show("isd: " + words[1] + " request " + nID + " " + words[0] + (nRequest == 2 ? " " + words[2] : ""));
   }

   public void connectionLost(NCRSDAddress partner)
   {
      super.connectionLost(partner);
      synchronized (this)
      {
         String sProfile = profiles.remove(partner);
         if (sProfile != null && partner.equals(services.get(sProfile)))
            services.remove(sProfile);
         Console.show("isd: " + sProfile + " gone");
      }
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
