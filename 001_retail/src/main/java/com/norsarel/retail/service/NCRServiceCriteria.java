/*
 * Wraps one NCRSDProviderCriteria and exposes it under service-oriented names, with every getter
 * and setter forwarding to the wrapped object and "service" mapped onto its interface field.
 * Serialization also delegates, so the bytes written and read are exactly those of
 * NCRSDProviderCriteria.
 */
package com.norsarel.retail.service;

import com.norsarel.retail.util.NCRByteBuffer;

public class NCRServiceCriteria
{
  private NCRSDProviderCriteria criteria;

  public NCRServiceCriteria()
  {
    criteria = new NCRSDProviderCriteria();
  }

  public NCRServiceCriteria(String service, int providerType)
  {
    // Passes 0 and empty strings for every field except service and provider type; the
    // three-argument constructor below differs only in putting factoryID in the fifth slot.
    criteria = new NCRSDProviderCriteria(service, 0, providerType, "", "", "");
  }

  public NCRServiceCriteria(String service, String factoryID, int providerType)
  {
    criteria = new NCRSDProviderCriteria(service, 0, providerType, "", factoryID, "");
  }

  public NCRSDProviderCriteria getCriteria()
  {
    return criteria;
  }

  public String getFactoryID()
  {
    return criteria.getFactoryID();
  }

  public int getInterfaceNumber()
  {
    return criteria.getInterfaceNumber();
  }

  public String getModuleName()
  {
    return criteria.getModuleName();
  }

  /**
   * The service name is stored as the criteria's interface, so getService and setService read and
   * write the same field as getInterface and setInterface.
   */
  public String getService()
  {
    return criteria.getInterface();
  }

  public String getServiceGroup()
  {
    return criteria.getServiceGroup();
  }

  public int getProviderType()
  {
    return criteria.getProviderType();
  }

  public void setFactoryID(String factoryID)
  {
    criteria.setFactoryID(factoryID);
  }

  public void setInterfaceNumber(int interfaceNumber)
  {
    criteria.setInterfaceNumber(interfaceNumber);
  }

  public void setModuleName(String moduleName)
  {
    criteria.setModuleName(moduleName);
  }

  public void setService(String service)
  {
    criteria.setInterface(service);
  }

  public void setServiceGroup(String serviceGroup)
  {
    criteria.setServiceGroup(serviceGroup);
  }

  public void setProviderType(int providerType)
  {
    criteria.setProviderType(providerType);
  }

  public void serialize(NCRByteBuffer b)
  {
    criteria.serialize(b);
  }

  public void deserialize(NCRByteBuffer b,
                          int[] pnOffset)
    throws
    IllegalArgumentException,
    Exception
  {
    // The offset array is handed on as is, so any position the criteria writes into it is visible
    // to the caller after return.
    criteria.deserialize(b,
                         pnOffset);
  }
}
