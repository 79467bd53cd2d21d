/*
 * Reply layout is an integer status followed by an integer value; getResponse stays 0 until
 * parseResponse has run.
 */
package com.norsarel.retail.service.tracking;

import com.norsarel.retail.util.NCRByteBuffer;

public class NCRSDStatusIntegerRequestTracker extends NCRSDStatusRequestTracker
{
  protected int nResponse;

  public NCRSDStatusIntegerRequestTracker(int reqID)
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
    // The status is read first through the same index array, so the value must follow it in the
    // buffer.
    super.parseResponse(receiveBuffer, pnReceiveBufferIndex);

    nResponse = receiveBuffer.getInteger(pnReceiveBufferIndex);
  }
}
