package com.norsarel.retail.service;

import java.net.InetAddress;

/**
 * Listener that opens nothing: the setters are ignored, and the lifecycle calls do nothing.
 */
public class NCRSDTCPConnectionListener extends ANCRSDBaseConnectionListener
{
  private ANCRSDBaseConnectionInfo info;
  private InetAddress addr;

  // Default constructor
  public NCRSDTCPConnectionListener()
  {
    info = new ANCRSDBaseConnectionInfo();

    try
    {
      // A numeric literal is parsed without a name lookup, giving the wildcard address.
      addr = InetAddress.getByName("0.0.0.0");
    }
    catch (Exception e)
    {
      // From here on getAddress returns null.
      addr = null;
    }
  }

  // Get the address this listener is bound to
  public InetAddress getAddress()
  {
    return addr;
  }

  // Get the connection information for this listener
  public ANCRSDBaseConnectionInfo getConnectionInfo()
  {
    return info;
  }

  // No port is used; always 0
  public int getPort()
  {
    return 0;
  }

  // Ignored; the address stays fixed
  public void setAddress(InetAddress address)
  {
  }

  // Ignored
  public void setPortNumber(int portNumber)
  {
  }

  // Ignored
  public void setTimeouts(int timeouts)
  {
  }

  // Nothing to initialize
  public void initialize() throws NCRSDException
  {
  }

  // Nothing to terminate
  public void terminate()
  {
  }

  // The listener is always ready
  public boolean waitForActive()
  {
    return true;
  }
}
