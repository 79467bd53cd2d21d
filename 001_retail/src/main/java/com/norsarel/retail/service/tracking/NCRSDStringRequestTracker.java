/*
 * Tracks a request whose reply is one string read from the receive buffer at the shared index.
 */
package com.norsarel.retail.service.tracking;

import com.norsarel.retail.util.NCRByteBuffer;

public class NCRSDStringRequestTracker extends NCRSDRequestTracker
{
  protected String sResponse;

  public NCRSDStringRequestTracker(int reqID)
  {
    super(reqID);
  }

  public String getResponse()
  {
    return sResponse;
  }

  public void parseResponse(NCRByteBuffer receiveBuffer, int[] pnReceiveBufferIndex)
    throws
    Exception
  {
    try
    {
      sResponse = receiveBuffer.getString(pnReceiveBufferIndex);
    }
    catch (Exception e)
    {
      // The value is cleared before the rethrow, so a string from an earlier parse is not left
      // behind while the caller sees the failure.
      sResponse = null;
      throw e;
    }
  }
}
