/*
 * Tracks a request whose reply is one boolean read from the receive buffer at the shared index;
 * getResponse stays false until parseResponse has run.
 */
package com.norsarel.retail.service.tracking;

import com.norsarel.retail.util.NCRByteBuffer;

public class NCRSDBooleanRequestTracker extends NCRSDRequestTracker
{
  protected boolean bResponse;

  public NCRSDBooleanRequestTracker(int reqID)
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
    bResponse = receiveBuffer.getBoolean(pnReceiveBufferIndex);
  }
}
