// Stand-in for a POS keyboard's model layer (INCRPOSKeyboardModelLayerConst; POSKeyboardService reads
// the key messages in processDeviceSpecificMessage). A person's part, typed: "<name> press <code>"
// and "<name> release <code>" (decimal or 0x hex key codes); each goes to the services that enabled
// the keyboard as [code][down], releases only while the key events asked for (property 101) include
// key up.
package stubs.devices;

import com.norsarel.retail.jpos.services.poskeyboard.INCRPOSKeyboardModelLayerConst;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.util.NCRByteBuffer;

import jpos.config.JposEntry;

public class POSKeyboardModel extends ModelLayer implements INCRPOSKeyboardModelLayerConst
{
   public POSKeyboardModel(JposEntry entry)
   {
      super(entry);
      numbers.put(NUM_PROP_ID_CAP_KEY_UP, 1);
      numbers.put(NUM_PROP_ID_KEY_EVENTS, (int)KE_KEY_DOWN);
      writable.add(NUM_PROP_ID_KEY_EVENTS);
   }

   protected boolean deviceMessage(NCRSDAddress partner, short id, int req, NCRByteBuffer message, int[] at)
         throws Exception
   {
      if (id != MESSAGE_ID_CLEAR_KEYBOARD_DATA)
         return false;
      show("input cleared");
      status(partner, req, 0);
      return true;
   }

   public synchronized void command(String[] words) throws Exception
   {
      boolean down = words[0].equals("press");
      if ((down || words[0].equals("release")) && words.length > 1)
      {
         int code = Integer.decode(words[1]);
         if (down || (numbers.get(NUM_PROP_ID_KEY_EVENTS) & KE_KEY_UP) != 0)
            sendToEnabled(MESSAGE_ID_KEYBOARD_DATA, code, (byte)(down ? 1 : 0));
         show("key " + code + (down ? " down" : " up"));
      }
      else
      {
         if (!words[0].equals("power") && !words[0].equals("health"))
            show("commands: press <code>, release <code>");
         super.command(words);
      }
   }
}
