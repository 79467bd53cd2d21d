/*
 * Reply layout is an integer status followed by a boolean; getResponse stays false until
 * parseResponse has run.
 */
package com.norsarel.retail.service.tracking;

import com.norsarel.retail.util.NCRByteBuffer;

public class NCRSDStatusBooleanRequestTracker extends NCRSDStatusRequestTracker
{
  protected boolean bResponse;

  public NCRSDStatusBooleanRequestTracker(int reqID)
  {
    super(reqID);
  }

  public boolean getResponse()
  {
    return bResponse;
  }

  public void parseResponse(NCRByteBuffer receiveBuffer, int[] pnReceiveBufferIndex)
    throws
    Exception
  {
    // The status is read first through the same index array, so the boolean must follow it in the
    // buffer.
    super.parseResponse(receiveBuffer, pnReceiveBufferIndex);

    bResponse = receiveBuffer.getBoolean(pnReceiveBufferIndex);
  }
}
