// Stand-in for a keylock's model layer (the ids of KeylockService's package-private
// INCRKeylockModelLayerConst, read there in processDeviceSpecificMessage): a standard three-position
// lock, locked, normal and supervisor (model indexes 0..2). A person's part, typed: "<name> turn
// locked|normal|supervisor" turns the key; each turn goes to the services that enabled the keylock
// (100, the new index), and a service that enables it learns the position it is in.
package stubs.devices;

import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.Arrays;
import java.util.List;

import jpos.KeylockConst;
import jpos.config.JposEntry;

public class KeylockModel extends ModelLayer
{
   private static final short KEY_POSITION_CHANGED = 100;
   private static final List<String> POSITIONS = Arrays.asList("locked", "normal", "supervisor");

   private int position = 1;

   public KeylockModel(JposEntry entry)
   {
      super(entry);
      // Number of positions and lock type
      numbers.put((short)100, POSITIONS.size());
      numbers.put((short)101, KeylockConst.LOCK_KT_STANDARD);
   }

   public synchronized void messageReceived(NCRSDAddress partner, NCRSDAddress myAddress, NCRByteBuffer message,
         int nProxyRequestID, int nProviderResponseID)
   {
      boolean wasEnabled = enabled.contains(partner);
      super.messageReceived(partner, myAddress, message, nProxyRequestID, nProviderResponseID);
      if (!wasEnabled && enabled.contains(partner))
         send(partner, KEY_POSITION_CHANGED, position);
   }

   public synchronized void command(String[] words) throws Exception
   {
      int turned = words.length > 1 ? POSITIONS.indexOf(words[1]) : -1;
      if (words[0].equals("turn") && turned >= 0)
      {
         position = turned;
         sendToEnabled(KEY_POSITION_CHANGED, position);
         show("key at " + words[1]);
      }
      else
      {
         if (!words[0].equals("power") && !words[0].equals("health"))
            show("commands: turn " + String.join("|", POSITIONS));
         super.command(words);
      }
   }
}
