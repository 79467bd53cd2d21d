package com.norsarel.retail.jpos.services.keylock;

import com.norsarel.retail.jpos.services.ANCRSharableService;
import com.norsarel.retail.jpos.services.JavaPOSStatusUpdateEvent;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.Locale;
import java.util.ResourceBundle;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.KeylockService113;

/**
 * The Keylock service provides a JavaPOS-compliant interface for interacting
 * with a physical or electronic keylock.
 * 
 * The electronic key value is retrieved from the supporting model layer entity
 * as a comma-separated string of hex values and converted to a byte array
 * internally.
 * 
 * The <code>resetProperties</code> method returns the service to its initial
 * state of an unretrieved key position count and no pending wait.
 */
public class KeylockService extends ANCRSharableService implements KeylockService113
{
   /**
    * Constant for the string value that identifies this device's category.
    */
   private static final String DEVICE_CATEGORY                 = "Keylock";
   
   /**
    * Special value served as a flag indicating that the number of key positions
    * has not been retrieved from the model layer.
    */
   private static final int NUM_KEY_POSITIONS_NOT_RETRIEVED    = -1;
   
   /**
    * This value of nWaitingForKeyPosition means no wait is pending; 0 is different and means any
    * position.
    */
   private static final int NOT_WAITING                        = -1;
   
   /*
    *  Translates the model layer key position index to the UPOS key position
    *  value.
    */
   private static final int[] gaKeyPositionTranslationTable  = { 1, 2, 3, 4, 5, 6, 7 };
   
   // Starts out at the normal key position.
   private int nLastKeyPosition                              = 2;
   
   private int                          nKeyPositions                = NUM_KEY_POSITIONS_NOT_RETRIEVED;
   
   private int                          nWaitingForKeyPosition       = NOT_WAITING;
   
   private NCREvent                     evtKeyPositionDetected       = new NCREvent();
   
   /**
    * This lock makes the position check, the wait registration and the event reset or set one step
    * between a waiting thread and the message handler.
    */
   private Object keyPositionLock                               = new Object();
   
   /*
    * Keylock-specific resource strings.
    */
   private ResourceBundle               strKeylockResources              = ResourceBundle.getBundle( "com.norsarel.retail.jpos.res.KeylockServiceResources",
            Locale.getDefault() );
      
   
   /**
    * The version 1013000 encodes 1.13.0 as major*1000000 + minor*1000 + build.
    */
   public KeylockService()
   {
      sDeviceServiceDescription = strResources.getString( "KeylockDesc" );
      
      // Set the service version number.
      this.nDeviceServiceVersion = 1013000;
   }
   
   
   /**
    * @see jpos.services.KeylockService111#getKeyPosition()
    */
   @Override
   public int getKeyPosition() throws JposException
   {
      checkEntry( 5 );
      
      // Return the cached position.
      return this.nLastKeyPosition;
   }
   
   /**
    * @see jpos.services.KeylockService111#getPositionCount()
    */
   @Override
   public int getPositionCount() throws JposException
   {
      checkEntry( 1 );
      
      // Perform a fetch from the model layer if storage has not caught the
      // positions value yet.
      int nValue = this.nKeyPositions;

      // The count is fetched once and cached until resetProperties at level 3 or above clears it.
      if ( nValue == NUM_KEY_POSITIONS_NOT_RETRIEVED )
      {
         nValue = getNumericProperty( INCRKeylockModelLayerConst.NUM_PROP_ID_NUM_KEY_POSITIONS );
         this.nKeyPositions = nValue;
      }
      
      return nValue;
   }

   /**
    * @see jpos.services.KeylockService111#getCapKeylockType()
    */
   @Override
   public int getCapKeylockType() throws JposException
   {
      checkEntry( 1 );
      
      return ( getNumericProperty( INCRKeylockModelLayerConst.NUM_PROP_ID_CAP_KEYLOCK_TYPE ) );
   }

   /**
    * @see jpos.services.KeylockService111#getElectronicKeyValue()
    */
   @Override
   public byte[] getElectronicKeyValue() throws JposException
   {
      checkEntry( 5 );
      
      // Only an electronic keylock (type 2) has a key value.
      if ( getCapKeylockType() == 2 )
      {
         // The key value is fetched from the model layer as a comma-separated
         // string of hex values.
         String sKeyValue = getStringProperty( INCRKeylockModelLayerConst.STR_PROP_ID_ELECTRONIC_KEYVALUE );
         // The split is on comma plus space exactly; "0x12,0x34" stays one element and yields a
         // single byte, 0x12.
         return hexStrToUByteArray( sKeyValue.split( ", " ) );
      }
      else
      {
         throw new JposException( JposConst.JPOS_E_ILLEGAL );
      }
   }

   /**
    * @see jpos.services.KeylockService111#waitForKeylockChange(int, int)
    */
   @Override
   public void waitForKeylockChange( int nKeyPos, int nTimeout ) throws JposException
   {
      checkEntry( 5 );
      
      // The count must be known before nKeyPos is range-checked.
      if ( this.nKeyPositions == NUM_KEY_POSITIONS_NOT_RETRIEVED )
      {
         getPositionCount();
      }
      
      // The accepted range is 0 up to the count; with 3 positions, 0-3 pass, and 0 means wait for
      // any change.
      if ( ( nKeyPos < 0 ) || ( nKeyPos > this.nKeyPositions ) )
      {
         throw new JposException( JposConst.JPOS_E_ILLEGAL, strKeylockResources.getString( "BadKeyPos" ) );
      }
      else
      {
         if ( ( nTimeout < 0 ) && ( nTimeout != JposConst.JPOS_FOREVER ) )
         {
            throw new JposException( JposConst.JPOS_E_ILLEGAL, strResources.getString( "InvalidTimeout" ) );
         }
         
         synchronized ( this.keyPositionLock )
         {
            // For the position already held, no wait is registered and the event is set, so the
            // call returns at once.
            if ( nKeyPos != this.nLastKeyPosition )
            {
               this.nWaitingForKeyPosition = nKeyPos;
               this.evtKeyPositionDetected.resetEvent();
            }
            else
               this.evtKeyPositionDetected.setEvent();
         }
         
         // The wait runs outside the lock so handleKeyPositionChanged can take the lock and
         // signal.
         if ( this.evtKeyPositionDetected.waitEvent( nTimeout ) == false )
         {
            throw new JposException( JposConst.JPOS_E_TIMEOUT, strKeylockResources.getString( "WaitTimedOut" ) );
         }
      }
   }
   
   /**
    * @see com.norsarel.retail.jpos.services.ANCRSharableService#getDeviceCategory()
    */
   @Override
   public String getDeviceCategory()
   {
      return( DEVICE_CATEGORY );
   }

   
   /**
    * @see com.norsarel.retail.jpos.services.ANCRService#getDeviceSpecificProtocolMajorVersion()
    */
   @Override
   protected byte getDeviceSpecificProtocolMajorVersion()
   {
      return( INCRKeylockModelLayerConst.PROTOCOL_MAJOR_VERSION );
   }

   
   /**
    * @see com.norsarel.retail.jpos.services.ANCRService#getDeviceSpecificProtocolMinorVersion()
    */
   @Override
   protected byte getDeviceSpecificProtocolMinorVersion()
   {
      return( INCRKeylockModelLayerConst.PROTOCOL_MINOR_VERSION );
   }

   
   /**
    * @see com.norsarel.retail.jpos.services.ANCRSharableService#getModelLayerInterface()
    */
   @Override
   protected String getModelLayerInterface()
   {
      return INCRKeylockModelLayerConst.KEYLOCK_MODEL_LAYER_INTERFACE_NAME;
   }
   
   /**
    * Level 3 and above drops the cached count and releases a blocked waitForKeylockChange, which
    * then returns with no timeout error; nLastKeyPosition keeps its value.
    */
   @Override
   protected synchronized void resetProperties( int level )
   {
      super.resetProperties( level );
      
      // Invalidate the cached key position count and release any pending wait.
      if ( level >= 3 )
      {
         this.nKeyPositions          = NUM_KEY_POSITIONS_NOT_RETRIEVED;
         this.nWaitingForKeyPosition = NOT_WAITING;
         this.evtKeyPositionDetected.setEvent();
      }
   }
   
   /**
    * @see com.norsarel.retail.jpos.services.ANCRService#processDeviceSpecificMessage(short,
    * NCRByteBuffer, int[], ANCRSDBaseConnectionHandler)
    */
   @Override
   protected void processDeviceSpecificMessage( short nMessageId, NCRByteBuffer bbParms, int[] nOffset,
                                                ANCRSDBaseConnectionHandler connHandler )
   {
      // Any other message ID is ignored.
      switch ( nMessageId )
      {
         case INCRKeylockModelLayerConst.MESSAGE_ID_KEY_POSITION_CHANGED:
            handleKeyPositionChanged( bbParms, nOffset );
            break;
      }
   }
   
   
   private void handleKeyPositionChanged( NCRByteBuffer bbParms, int[] nOffset )
   {
      try
      {
         // Translate the position to the 1-based range that UPOS requires.
         // Out-of-range positions fail the lookup and the event is dropped.
         int nModeId = bbParms.getInteger( nOffset );
         
         // Indices 0-6 map to 1-7, so model index 1 becomes 2; the exception from any other index
         // is caught below.
         int nKeyPos = gaKeyPositionTranslationTable[ nModeId ];
         
         // Only do something with the new position if it is different from the
         // current position.
         synchronized ( this.keyPositionLock )
         {
            if ( nKeyPos != this.nLastKeyPosition )
            {
               // A waiter on 0 is released by any change, a waiter on a specific position only by
               // that value.
               if ( ( this.nWaitingForKeyPosition == 0 ) || ( this.nWaitingForKeyPosition == nKeyPos ) )
               {
                  // The waiter is cleared so that later changes do not signal again for the same
                  // request.
                  this.nWaitingForKeyPosition = NOT_WAITING;
                  this.evtKeyPositionDetected.setEvent();
               }
               
               // Update the cached position before the event is enqueued.
               this.nLastKeyPosition = nKeyPos;
               
               // Deliver a JavaPOS status update event with the new position value.
               eventManager.enqueueEvent( new JavaPOSStatusUpdateEvent( nKeyPos ) );
            }
         }
      }
      catch ( Exception e )
      {
         // Unable to parse the keyboard position, drop this event item.
      }
   }

   
   /**
    * This method converts the strings representing the key to a byte array.
    * Strings prefixed with "0x" take their two hex digits right after the
    * prefix; otherwise the hex digits at offsets 2 and 3 are used.
    * 
    * @param sKey
    *           , the strings representing the key
    * @return the byte[] that can be used by the application
    */
   private static byte[] hexStrToUByteArray( String[] sKey )
   {
      int nKeyLength = sKey.length;
      int nHighByteOffset;
      int nLowByteOffset;
      byte[] baUnsignedKey = new byte[ nKeyLength ];
      // Prefixed entries are rewritten in the caller's array. An empty array gives an empty
      // result.
      for ( int i = 0; i < nKeyLength; i++ )
      {
         // Verify if the key string uses the "0x" hexadecimal notation
         // preceding the two byte value.
         if ( sKey[ i ].startsWith( "0x" ) )
         {
            // Remove the "0x"
            sKey[ i ] = sKey[ i ].substring( "0x".length() );
            
            // With the prefix stripped the digits start at 0, so "0x3F" gives 63.
            nHighByteOffset = 0;
            nLowByteOffset = 1;
         }
         else
         {
            // Without the prefix the first two characters are skipped, so "AB3F" gives 0x3F.
            nHighByteOffset = 2;
            nLowByteOffset = 3;
         }
         
         // The high digit times 16 plus the low digit is cast to byte, so "FF" is stored as -1. A
         // non-hex character adds digit -1 without an exception, and a string shorter than the
         // offsets throws StringIndexOutOfBoundsException.
         baUnsignedKey[ i ] = (byte)( ( ( Character.digit( sKey[ i ].charAt( nHighByteOffset ), 16 ) << 4 ) + Character.digit( sKey[ i ].charAt( nLowByteOffset ),
                  16 ) ) );
      }
      return baUnsignedKey;
   }
}
