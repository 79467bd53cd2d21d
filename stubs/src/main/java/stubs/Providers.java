package stubs;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the stand-in providers in one process (an SD client of the daemon stand-in), then takes
 * typed commands (see Console). With names on the command line, only those start.
 */
public final class Providers
{
   private Providers()
   {
   }

   public static void main(String[] args) throws Exception
   {
      List names = Arrays.asList(args);
      // One line a stand-in: if (names.isEmpty() || names.contains("NAME")) ...start it...
      if (names.isEmpty() || names.contains("logstallies")) stubs.logstallies.NCRLogsTallies.start();
      if (names.isEmpty() || names.contains("datacapture")) stubs.datacapture.DataCapture.start();
      if (names.isEmpty() || names.contains("configdata")) stubs.configdata.ConfigDataProvider.start();
      if (names.isEmpty() || names.contains("jcl")) stubs.jcl.JCLDataSource.start();
      if (names.isEmpty() || names.contains("isd")) stubs.isd.InServiceDiags.start();
      if (names.isEmpty() || names.contains("soh")) stubs.soh.StateOfHealth.start();
      if (names.isEmpty() || names.contains("devices")) stubs.devices.DeviceHost.start();
      Console.show("stand-in providers ready");
      Console.run();
      System.exit(0);
   }
}
