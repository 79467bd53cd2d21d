// Stand-in for the StateOfHealth provider, the health monitor that NCRStateOfHealthProxy registers
// each open JavaPOS service with: shows each registration, asks the service its state at once and
// shows the answer, then each change the service tells of and each service that goes away.
// "soh query <profile>" asks a service its state again.
package stubs.soh;

import com.norsarel.retail.service.ANCRSDSimpleProvider;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDProviderInfo;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.Console;

public final class StateOfHealth extends ANCRSDSimpleProvider implements Console.Handler
{
   // The states SOH_STATE_OK.. SOH_STATE_OFF_OFFLINE of INCRStateOfHealthConst
   private static final List<String> STATES = Arrays.asList("ok", "offline", "off", "offoffline");

   private final NCRSDProviderInfo info = new NCRSDProviderInfo("StateOfHealth", 0, 3, "", "");
   // The registered services: profile (logical name) -> proxy, and back
   private final Map<String, NCRSDAddress> services = new HashMap<String, NCRSDAddress>();
   private final Map<NCRSDAddress, String> profiles = new HashMap<NCRSDAddress, String>();
   private int nCorrelator = 1;

   public static void start() throws Exception
   {
      StateOfHealth provider = new StateOfHealth();
      provider.initialize();
      Console.register("soh", provider);
      Console.show("soh online");
   }

   public synchronized void messageReceived(NCRSDAddress partner, NCRSDAddress me, NCRByteBuffer msg, int nProxyReqID, int nRespID)
   {
      int[] pos = { 0 };
      try
      {
         short nID = msg.getShortInteger(pos);
         if (nID == 0x32)
         {
            // [interface version][version][name][bool][API][category][profile]
            msg.getInteger(pos);
            int nVersion = msg.getInteger(pos);
            String sName = msg.getString(pos);
            msg.getBoolean(pos);
            String sAPI = msg.getString(pos);
            String sCategory = msg.getString(pos);
            String sProfile = msg.getString(pos);
            services.put(sProfile, partner);
            profiles.put(partner, sProfile);
            Console.show("soh: registered " + sProfile + " (" + sAPI + " " + sCategory + " \"" + sName + "\" version "
                  + nVersion + ")");
            query(partner);
         }
         else if (nID == 0x33)
            // [correlator][state]
            Console.show("soh: " + profiles.get(partner) + " request " + msg.getInteger(pos) + " state " + state(msg.getInteger(pos)));
         else if (nID == 0x34)
            Console.show("soh: " + profiles.get(partner) + " changed to state " + state(msg.getInteger(pos)));
         else
            Console.show("soh: " + profiles.get(partner) + " unknown message " + nID);
      }
      catch (Exception e)
      {
         Console.show("soh: " + e);
      }
   }

   private static String state(int nState)
   {
      return nState >= 0 && nState < STATES.size() ? STATES.get(nState) : String.valueOf(nState);
   }

   // Asks a service its current state: [0][correlator]
   private synchronized void query(NCRSDAddress service) throws Exception
   {
      NCRByteBuffer buffer = sd.getMessageBuffer(6);
      buffer.addShortInteger((short)0);
      buffer.addInteger(nCorrelator);
      transmitMessage(myAddr, service, buffer);
      Console.show("soh: " + profiles.get(service) + " request " + nCorrelator++ + " state?");
   }

   public void command(String[] words) throws Exception
   {
      NCRSDAddress service;
      synchronized (this)
      {
         service = words.length > 1 && words[0].equals("query") ? services.get(words[1]) : null;
      }
      if (service == null)
         Console.show("soh: query <profile>");
      else
         query(service);
   }

   public void connectionLost(NCRSDAddress partner)
   {
      super.connectionLost(partner);
      synchronized (this)
      {
         String sProfile = profiles.remove(partner);
         if (sProfile != null && partner.equals(services.get(sProfile)))
            services.remove(sProfile);
         Console.show("soh: " + sProfile + " gone");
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
