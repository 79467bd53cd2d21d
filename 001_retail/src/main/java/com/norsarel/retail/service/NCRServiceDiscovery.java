/*
 * Front end to the NCRServiceDiscoveryProxy obtained at construction: it lets a service proxy
 * connect to one provider or start and stop a provider search, and lets a provider go online and
 * offline. Each method unwraps the legacy inner proxy or provider, calls the proxy, turns the
 * outcome into a status code, traces exit and throws NCRSDException when the status is not 0.
 * terminate releases the proxy reference and clears sd, so methods that use sd must not be called
 * after it.
 */
package com.norsarel.retail.service;

import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;

public class NCRServiceDiscovery
{

  protected final static NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
  private final static String gsClassName = "NCRServiceDiscovery";
  private NCRServiceDiscoveryProxy sd;

  // Trace level 7 marks entry, 8 marks exit; status 0 is success, 16 an invalid
  // parameter and 2 an allocation failure.

  public NCRServiceDiscovery()
  {
    gSysTrace.trace(7, gsClassName, "NCRServiceDiscovery");
    // This reference is the one released in terminate.
    sd = NCRServiceDiscoveryProxy.getInstance();

    gSysTrace.trace(8, gsClassName, "NCRServiceDiscovery");
  }

  public void initialize() throws NCRSDException
  {

  }

  public void terminate()
  {
    // Clearing sd after release makes a second terminate call do nothing.
    if (sd != null)
    {
      sd.releaseRef();
      sd = null;
    }
  }

  public ANCRSDBaseConnectionHandler getProvider(ANCRBaseServiceProxy iProxy, NCRServiceCriteria criteria) throws NCRSDException
  {
    gSysTrace.trace(7, gsClassName, "getProvider");
    ANCRSDBaseConnectionHandler handler;
    handler = null;

    // Starting at 16 means a null proxy, or a proxy with no inner proxy, ends in an exception with
    // the invalid-parameter status; criteria itself is not checked and must be non-null.
    int status = 16;

    if(iProxy != null)
    {
      NCRSDLegacyInnerProxy iInnerProxy = iProxy.getInnerProxy();

      if(iInnerProxy != null)
      {
        status = 0;

        try
        {
          // The handler is built only after the connection succeeds; if connectProvider throws,
          // handler stays null and the exception's status is rethrown below.
          NCRSDAddress iServerAddress = sd.connectProvider(iInnerProxy.getAddress(), criteria.getCriteria());

          handler = new ANCRSDBaseConnectionHandler(iInnerProxy);

          if(handler != null)
          {
            handler.setPartnerAddress(iServerAddress);
          }
          else
            status = 2;
        }
        catch(NCRSDException e)
        {
          status = e.getStatus();
        }
      }
    }

    // Exit is traced before the status check, so the trace records exit on failure too, with
    // handler null.
    gSysTrace.trace(8, gsClassName, "getProvider", "handler = " + handler);
    if(status != 0)
      throw new NCRSDException(status);
    else
      return handler;
  }

  public NCRSDFindProviderToken startFindingProviders(ANCRBaseServiceProxy iProxy, NCRServiceCriteria criteria, INCRSDConnectionEventListener listener) throws NCRSDException
  {
    gSysTrace.trace(7, gsClassName, "startFindingProviders");
    int status = 16;
    NCRSDFindProviderToken token = null;

    if(iProxy != null)
    {
      NCRSDLegacyInnerProxy iInnerProxy = iProxy.getInnerProxy();

      if(iInnerProxy != null)
      {
        status = 0;
        token = new NCRSDFindProviderToken();
        if (token != null)
        {
          try
          {
            // The search ID returned by the proxy is kept in the token; stopFindingProviders needs
            // that ID to end the same search.
            token.setSearchID(sd.startConnectingProviders(iInnerProxy.getAddress(), criteria.getCriteria()));
          }
          catch (NCRSDException e)
          {
            status = e.getStatus();
          }
        }
        else
        {
          status = 2;
        }
      }
    }

    // On failure the token already exists but is not returned, because the exception is thrown
    // instead.
    gSysTrace.trace(8, gsClassName, "startFindingProviders", "token = " + token);
    if (status != 0)
      throw new NCRSDException(status);
    else
      return token;
  }

  public void stopFindingProviders(NCRSDFindProviderToken token) throws NCRSDException
  {
    gSysTrace.trace(7, gsClassName, "stopFindingProviders");
    int status = 16;

    if (token != null)
    {
      status = 0;
      try
      {
        // A null token yields status 16; otherwise the proxy's failure status, if any, is
        // rethrown.
        sd.stopConnectingProviders(token.getSearchID());
      }
      catch (NCRSDException e)
      {
        status = e.getStatus();
      }
    }
    gSysTrace.trace(8, gsClassName, "stopFindingProviders");
    if(status != 0)
      throw new NCRSDException(status);
  }

  public NCRSDProviderToken providerOnline(ANCRBaseServiceProvider iProvider, NCRSDProviderInfo info) throws NCRSDException
  {
    gSysTrace.trace(7, gsClassName, "providerOnline");
    NCRSDProviderToken token = null;
    int status = 16;

    if (iProvider != null)
    {
      NCRSDLegacyInnerProvider iInnerProvider = iProvider.getInnerProvider();

      if (iInnerProvider != null)
      {
        token = new NCRSDProviderToken();
        if (token != null)
        {
          try
          {
            // The same address goes to the inner provider and to the token, and providerOffline
            // later passes the token's address back to the proxy.
            NCRSDAddress addr = sd.providerOnline(iInnerProvider, info, 0);
            iInnerProvider.setAddress(addr);
            token.setAddress(addr);
            // Status becomes 0 only after all three steps succeed.
            status = 0;
          }
          catch (NCRSDException e)
          {
            // The token is dropped on failure so the exit trace shows null.
            token = null;
            status = e.getStatus();
          }
        }
        else
        {
          status = 2;
        }
      }
    }

    gSysTrace.trace(8, gsClassName, "providerOnline", "token = " + token);
    if (status != 0)
      throw new NCRSDException(status);
    else
      return token;
  }

  public void providerOffline(NCRSDProviderToken token) throws NCRSDException
  {
    gSysTrace.trace(7, gsClassName, "providerOffline");
    int status = 16;
    if (token != null)
    {
      status = 0;

      try
      {
        // Only the address held in the token identifies which provider goes offline.
        sd.providerOffline(token.getAddress());
      }
      catch (NCRSDException e)
      {
        status = e.getStatus();
      }
    }
    gSysTrace.trace(8, gsClassName, "providerOffline");
    if (status != 0)
      throw new NCRSDException(status);
  }
}
