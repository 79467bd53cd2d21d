/*
 * Keeps, next to the request ID passed to the superclass, whether a play-tone request was
 * asynchronous, whether it was immediate, and its output ID. All three are set once in the
 * constructor and read back through the getters.
 */
package com.norsarel.retail.jpos.services.toneindicator;

import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;

class PlayToneIntegerRequestTracker extends NCRSDIntegerRequestTracker
{
   protected boolean bAsync;
   protected boolean bImmediate;
   protected int nOutputID;
   
   
   public PlayToneIntegerRequestTracker(int requestID, boolean bAsync, boolean bImmediate, int outputID)
   {
      super(requestID);
      this.bAsync = bAsync;
      this.bImmediate = bImmediate;
      this.nOutputID = outputID;

   }
   
   public int getOutputID()
   {
      return nOutputID;
   }
   
   public boolean isAsyncRequest()
   {
      return bAsync;
   }
   
   public boolean isImmediateRequest()
   {
      return bImmediate;
   }
}
