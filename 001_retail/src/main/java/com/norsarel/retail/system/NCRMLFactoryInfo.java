package com.norsarel.retail.system;

/**
* This class is used to store module factory information used by the
* NCRModuleLoader object.
*/
class NCRMLFactoryInfo
{

   private String sFactoryID;
   private INCRLoadableModuleFactory factory;
   /**
    * Starts at zero and is changed only by getInterface and freeInterface below.
    */
   private int nInterfaceCount;

   /**
   * Creates an NCRMLFactoryInfo object with the given attributes.
   *
   * @param sFactoryID ID string of the factory object above this object
   * @param factory Reference to the factory to store
   */
   NCRMLFactoryInfo(String sFactoryID, INCRLoadableModuleFactory factory)
   {
      this.sFactoryID = sFactoryID;
      this.factory = factory;
   }

   /**
   * Gets the factory ID string.
   */
   String getFactoryID()
   {
      return sFactoryID;
   }

   /**
   * Gets the reference to the factory.
   */
   INCRLoadableModuleFactory getFactory()
   {
      return factory;
   }

   /**
   * Gets the count of the interfaces held by a factory.
   */
   int getInterfaceCount()
   {
      return nInterfaceCount;
   }

   /**
   * Gets an interface from the factory.
   */
   Object getInterface(Class cls, int nInstID)
   {
      Object oInterface = factory.getInterface(cls, nInstID);

      // Update the interface count if have a good interface
      if (oInterface != null)
      {
         // Only non-null interfaces are counted, and freeInterface skips null, so the count
         // matches interfaces handed out through this object and not yet freed.
         nInterfaceCount++;
      }

      return oInterface;
   }

   /**
   * Releases an interface for this factory.
   */
   void freeInterface(Object oInterface)
   {
      if (oInterface != null)
      {
         factory.freeInterface(oInterface);
         nInterfaceCount--;
      }
   }
}
