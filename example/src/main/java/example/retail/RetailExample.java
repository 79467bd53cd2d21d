package example.retail;

import com.norsarel.retail.system.INCRLoadableModuleFactory;
import com.norsarel.retail.system.NCRLoader;

/**
 * The retail library's example: loads, starts and stops ExampleModule with NCRLoader. This class is
 * also the module's factory: NCRLoader takes the module name as the factory's class name.
 */
public final class RetailExample implements INCRLoadableModuleFactory
{
   public static void main(String[] args) throws Exception
   {
      String sName = RetailExample.class.getName();
      NCRLoader.initializeModule(sName, "RetailExample", "", 0, 1, true);
      System.out.println("module started: " + NCRLoader.startModule(sName));
      // Runs until the end of the input (Ctrl-D)
      while (System.in.read() != -1)
      {
      }
      NCRLoader.stopModule(sName);
      System.out.println("module stopped");
      System.exit(0);
   }

   public Object getInterface(Class cls, int nInstID)
   {
      return new ExampleModule();
   }

   public void freeInterface(Object oRelease)
   {
      System.out.println("module freed");
   }
}
