/*
 * Loads the class named by the entry's serviceClass property through this factory's own class
 * loader, checks that it implements JposServiceInstance, and creates it with its no-argument
 * constructor. Every failure becomes a JposException with JPOS_E_NOSERVICE. Exception causes are
 * chained to it, while other Throwables such as Errors are not.
 */
package com.norsarel.retail.jpos;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * Produces JposServiceInstance objects from the class named by the entry's "serviceClass" property.
 * 
 */
public final class NCRJposServiceInstanceFactory implements JposServiceInstanceFactory, JposConst
{
  public JposServiceInstance createInstance(String logicalDeviceName, JposEntry jposEntry) throws JposException
  {
    JposServiceInstance serviceInstance = null;
    
    if (jposEntry.hasPropertyWithName("serviceClass"))
    {
      try
      {
        String className = (String)jposEntry.getPropertyValue("serviceClass");
        // Passing false loads the class without running its static initializers; they run later,
        // at newInstance.
        Class serviceClass = Class.forName(className, false, NCRJposServiceInstanceFactory.class.getClassLoader());
        
        if (!JposServiceInstance.class.isAssignableFrom(serviceClass))
        {
          // This exception is caught by the handler below and wrapped again, so callers see
          // "Unable to create service instance" with this one as its cause.
          throw new JposException(JPOS_E_NOSERVICE, "Class '" + className + "' is not a JposServiceInstance");
        }
        
        serviceInstance = (JposServiceInstance)serviceClass.newInstance();
      }
      catch (Throwable ex)
      {
        if (ex instanceof Exception)
        {
          throw new JposException(JPOS_E_NOSERVICE, "Unable to create service instance", (Exception)ex);
        }
        else
        {
          throw new JposException(JPOS_E_NOSERVICE, "Unable to create service instance");
        }
      }
    }
    else
    {
      throw new JposException(JPOS_E_NOSERVICE, "Required property 'serviceClass' missing");
    }
    
    return serviceInstance;
  }
}
