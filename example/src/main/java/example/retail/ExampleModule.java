package example.retail;

import com.norsarel.retail.diags.INCRDataCapConst;
import com.norsarel.retail.diags.NCRDataCapClient;
import com.norsarel.retail.diags.NCRDataCapMaster;
import com.norsarel.retail.diags.NCRLogsTalliesException;
import com.norsarel.retail.diags.NCRTallies;
import com.norsarel.retail.system.ANCRRunnableModuleExt;
import com.norsarel.retail.system.ANCRRunnableModuleExtConst;

/**
 * The example's module: while it runs it counts a tally "Ticks" each second and sends a data
 * capture trace line with it (seen once the provider sets the module's mask and level).
 */
public final class ExampleModule extends ANCRRunnableModuleExt
{
   protected void threadBody()
   {
      NCRDataCapMaster master = NCRDataCapMaster.getMaster();
      NCRDataCapClient dc = master.register("RetailExample", null, "the retail library's example", (byte)1, (byte)0,
            (byte)0, (byte)0, null);
      master.releaseRef();
      NCRTallies tallies = new NCRTallies("RetailExample", "0");
      // Running: NCRLoader.startModule returns
      setState(ANCRRunnableModuleExtConst.STATE_RUNNING);
      try
      {
         tallies.initialize();
         int nTicks = tallies.registerTally("Ticks", false);
         while (!evtShouldTerminate.waitEvent(1000))
         {
            tallies.incrementTally(nTicks, 1);
            dc.trace(INCRDataCapConst.DCM_TRACE, INCRDataCapConst.DCL_LOW, "ExampleModule", "threadBody", (short)0, false,
                  "tick, Ticks = " + tallies.getTally(nTicks));
         }
         tallies.terminate();
      }
      catch (NCRLogsTalliesException e)
      {
         System.out.println("tallies: " + e.getMessage());
      }
      dc.terminate();
   }
}
