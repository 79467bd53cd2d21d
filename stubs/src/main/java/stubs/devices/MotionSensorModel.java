// Stand-in for a motion sensor's model layer (the id of MotionSensorService's package-private
// INCRMotionSensorModelLayerConst): each detection goes to the services that enabled the sensor
// (100, no body); the service itself reports the motion gone after its Timeout without one. A
// person's part, typed: "<name> pass" passes in front of the sensor.
package stubs.devices;

import jpos.config.JposEntry;

public class MotionSensorModel extends ModelLayer
{
   private static final short MOTION_DETECTED = 100;

   public MotionSensorModel(JposEntry entry)
   {
      super(entry);
   }

   public synchronized void command(String[] words) throws Exception
   {
      if (words[0].equals("pass"))
      {
         sendToEnabled(MOTION_DETECTED);
         show("motion");
      }
      else
      {
         if (!words[0].equals("power") && !words[0].equals("health"))
            show("commands: pass");
         super.command(words);
      }
   }
}
