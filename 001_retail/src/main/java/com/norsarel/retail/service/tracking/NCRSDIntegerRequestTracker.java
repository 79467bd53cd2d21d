/*
 * Tracks a request whose reply is one integer read from the receive buffer at the shared index;
 * getResponse stays 0 until parseResponse has run.
 */
package com.norsarel.retail.service.tracking;

import com.norsarel.retail.util.NCRByteBuffer;

public class NCRSDIntegerRequestTracker extends NCRSDRequestTracker
{
  protected int nResponse;

  public NCRSDIntegerRequestTracker(int reqID)
  {
    super(reqID);
  }

  public int getResponse()
  {
    return nResponse;
  }

  public void parseResponse(NCRByteBuffer receiveBuffer, int[] pnReceiveBufferIndex)
    throws
    Exception
  {
    nResponse = receiveBuffer.getInteger(pnReceiveBufferIndex);
  }
}
