/*
 * Reads an integer status as the first item of the reply; subclasses call this before reading
 * their own value.
 */
package com.norsarel.retail.service.tracking;

import com.norsarel.retail.util.NCRByteBuffer;

public class NCRSDStatusRequestTracker extends NCRSDRequestTracker
{
  protected int nStatus;

  public NCRSDStatusRequestTracker(int reqID)
  {
    super(reqID);
  }

  public int getStatus()
  {
    return nStatus;
  }

  public void parseResponse(NCRByteBuffer receiveBuffer, int[] pnReceiveBufferIndex)
    throws
    Exception
  {
    nStatus = receiveBuffer.getInteger(pnReceiveBufferIndex);
  }
}
