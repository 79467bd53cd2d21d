/*
 * Base record for one outstanding request, keyed by its request ID and carrying an event for the
 * response. Subclasses override parseResponse to read typed values from the receive buffer.
 */
package com.norsarel.retail.service.tracking;

import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.util.NCRByteBuffer;

public class NCRSDRequestTracker
{
  protected int nReqID;
  protected NCREvent evtResponseReceived;

  public NCRSDRequestTracker(int reqID)
  {
    nReqID = reqID;
    evtResponseReceived = new NCREvent();
  }

  public int getRequestID()
  {
    return nReqID;
  }

  public NCREvent getResponseReceivedEvent()
  {
    return evtResponseReceived;
  }

  /**
   * The base tracker reads nothing and leaves the index untouched.
   */
  public void parseResponse(NCRByteBuffer receiveBuffer, int[] pnReceiveBufferIndex)
    throws
    Exception
  {
  }

  public boolean equals( Object other)
  {
    // Only the ID is compared, which lets the tracking list find a tracker with a bare probe
    // object.
    return other instanceof NCRSDRequestTracker && nReqID == ((NCRSDRequestTracker)other).nReqID;
  }
}
