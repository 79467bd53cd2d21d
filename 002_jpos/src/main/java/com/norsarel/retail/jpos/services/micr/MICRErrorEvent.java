package com.norsarel.retail.jpos.services.micr;

/*
 * OPOS MICRErrorEvent Object
 *
 * This object sends error information.  If some MICR data is known during an
 * error, this object may contain that data.
 */
public class MICRErrorEvent
{
   private int nErrorCode;
   /**
    * May be null when no MICR data was known at the time of the error.
    */
   private MICRDataEvent mde;


   //========================================================================
   /**
    * Creates a new instance.
    *
    * @param  nErrorCode
    *               Error Code
    */
   public MICRErrorEvent(int nErrorCode)
   {
      // Passes null data, so getMICRDataEvent returns null for events built this way.
      this(nErrorCode, null);
   }

   //========================================================================
   /**
    * Creates a new instance.
    *
    * @param  nErrorCode
    *               Error Code
    * @param  mde
    *               MICR Data Event
    */
   public MICRErrorEvent(int nErrorCode, MICRDataEvent mde)
   {
      this.nErrorCode = nErrorCode;
      this.mde = mde;
   }

   //========================================================================
   /**
    * Returns the Error Code.
    *
    * @return Error Code
    */
   public int getErrorCode()
   {
      return(this.nErrorCode);
   }

   //========================================================================
   /**
    * Returns the MICR Data Event.
    *
    * @return MICR Data Event
    */
   public MICRDataEvent getMICRDataEvent()
   {
      return(this.mde);
   }

   //========================================================================
   /**
    * Returns a formatted string including all the fields of the class.
    *
    * @return The contents of this object
    */
   public String toString()
   {
      // A null data event is shown as a fixed note instead of calling its toString.
      return("MICRErrorEvent:\n" +
             "  Error Code = " + this.nErrorCode +
             (this.mde == null? "\n  No data included" : "\n" + this.mde.toString()));
   }
}
