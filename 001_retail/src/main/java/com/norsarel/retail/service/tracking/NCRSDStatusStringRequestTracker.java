/*
 * Reply layout is an integer status followed by a string, read through the same index array in
 * that order.
 */
package com.norsarel.retail.service.tracking;

import com.norsarel.retail.util.NCRByteBuffer;

public class NCRSDStatusStringRequestTracker extends NCRSDStatusRequestTracker
{
  protected String sResponse;

  public NCRSDStatusStringRequestTracker(int reqID)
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
    super.parseResponse(receiveBuffer, pnReceiveBufferIndex);

    try
    {
      sResponse = receiveBuffer.getString(pnReceiveBufferIndex);
    }
    catch (Exception e)
    {
      // A failed string read is not rethrown: the status parsed above stays usable and getResponse
      // returns null.
      sResponse = null;
    }
  }
}
