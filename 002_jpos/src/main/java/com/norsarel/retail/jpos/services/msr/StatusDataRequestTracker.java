/*
 * Status request tracker that also keeps a byte payload read from each response, empty until one
 * is parsed.
 */
package com.norsarel.retail.jpos.services.msr;

import com.norsarel.retail.service.tracking.NCRSDStatusRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

public class StatusDataRequestTracker extends NCRSDStatusRequestTracker
{
  protected byte[] data = new byte[0];
  
  public StatusDataRequestTracker(int id)
  {
    super(id);
  }
  
  public byte[] getData()
  {
    return data;
  }
  
  public void parseResponse(NCRByteBuffer dataBuf, int[] nIndex) throws Exception
  {
    super.parseResponse(dataBuf, nIndex);
    // The payload follows the base fields as an integer count and then that many bytes.
    int nDataLen = dataBuf.getInteger(nIndex);
    data = new byte[nDataLen];
    dataBuf.getData(nIndex, nDataLen, data);
  }
}
