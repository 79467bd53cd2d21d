// Stand-in for a cash drawer's model layer (the ids of CashDrawerService's package-private
// INCRCashDrawerModelLayerConst, read there in processDeviceSpecificMessage). The drawer opens on
// openDrawer and reports each change of state (600) to the services that enabled it; its tone
// (waitForDrawerClose) is shown on stdout. A person's part, typed: "<name> close" shuts the drawer.
package stubs.devices;

import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.util.NCRByteBuffer;

import jpos.config.JposEntry;

public class CashDrawerModel extends ModelLayer
{
   private static final short OPEN_DRAWER = 100;
   private static final short PLAY_TONE = 101;
   private static final short GET_DRAWER_STATUS = 102;
   private static final short DRAWER_STATE_CHANGED = 600;

   private boolean open;

   public CashDrawerModel(JposEntry entry)
   {
      super(entry);
      // State reporting, for one drawer
      numbers.put((short)100, 1);
      numbers.put((short)101, 0);
      uposStatistics.put("DrawerGoodOpenCount", 0);
   }

   protected boolean deviceMessage(NCRSDAddress partner, short id, int req, NCRByteBuffer message, int[] at)
         throws Exception
   {
      switch (id)
      {
         case OPEN_DRAWER:
            if (!open)
            {
               count(uposStatistics, "DrawerGoodOpenCount");
               changed(true);
            }
            // [req][status][open]
            send(partner, MESSAGE_ID_STATUS_RESPONSE, req, 0, (byte)1);
            return true;
         case GET_DRAWER_STATUS:
            send(partner, MESSAGE_ID_STATUS_RESPONSE, req, 0, (byte)(open ? 1 : 0));
            return true;
         case PLAY_TONE:
            // [frequency][duration]
            show("beep " + message.getInteger(at) + " Hz " + message.getInteger(at) + " ms");
            status(partner, req, 0);
            return true;
         default:
            return false;
      }
   }

   private void changed(boolean open)
   {
      this.open = open;
      sendToEnabled(DRAWER_STATE_CHANGED, (byte)(open ? 1 : 0));
      show(open ? "drawer opened" : "drawer closed");
   }

   public synchronized void command(String[] words) throws Exception
   {
      if (words[0].equals("close"))
      {
         if (open)
            changed(false);
         else
            show("the drawer is closed");
      }
      else
      {
         if (!words[0].equals("power") && !words[0].equals("health"))
            show("commands: close");
         super.command(words);
      }
   }
}
