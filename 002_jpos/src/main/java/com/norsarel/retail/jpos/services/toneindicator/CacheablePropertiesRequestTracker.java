/*
 * Holds the tone device's pitch and volume capability flags and its pitch and duration limits, as
 * decoded from a response buffer by parseResponse and read back through the getters. Until
 * parseResponse runs, the flags stay false and the limits stay 0.
 */
package com.norsarel.retail.jpos.services.toneindicator;

import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

class CacheablePropertiesRequestTracker extends NCRSDRequestTracker
{
   protected boolean bCapPitch; 
   protected boolean bCapVolume; 
   protected int     nMinPitch; 
   protected int     nMaxPitch; 
   protected int     nMinDuration; 
   protected int     nMaxDuration;
   
   
   public CacheablePropertiesRequestTracker(int key)
   {
     super(key);
   }
   
   public boolean getCapPitch()
   {
      return bCapPitch;
   }
   
   public boolean getCapVolume()
   {
      return bCapVolume;
   }

   public int getMinDuration()
   {
      return nMinDuration;
   }

   public int getMaxDuration()
   {
      return nMaxDuration;
   }   
   
   public int getMinPitch()
   {
      return nMinPitch;
   }

   public int getMaxPitch()
   {
      return nMaxPitch;
   }
   
   public void parseResponse(NCRByteBuffer byteBufferReader, int[] offset)
      throws Exception
   {
      // The reads must follow the response layout: the pitch flag, then the volume flag, then
      // minimum and maximum pitch, then minimum and maximum duration. Reordering them would put
      // values into the wrong fields.
      bCapPitch = byteBufferReader.getBoolean(offset);
      bCapVolume = byteBufferReader.getBoolean(offset);
      nMinPitch = byteBufferReader.getInteger(offset);
      nMaxPitch = byteBufferReader.getInteger(offset);
      nMinDuration = byteBufferReader.getInteger(offset);
      nMaxDuration = byteBufferReader.getInteger(offset);
   }   
}
