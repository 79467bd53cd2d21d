package com.norsarel.retail.jpos.services.micr;

/*
 * OPOS MICRDataEvent Object
 *
 * This object holds MICR data.
 */
public class MICRDataEvent
{
   /**
    * The raw data is never cleared by reset; it keeps the string from the constructor or from
    * setMICRData.
    */
   private String sMICRData;
   private String sAccountNumber;
   private String sAmount;
   private String sBankNumber;
   private String sEPC;
   private String sSerialNumber;
   private String sTransitNumber;
   private int nCheckType;
   private int nCountryCode;

   /**
    * Indexed by country code, so the order must match the CC_ values 0 to 3.
    */
   private static final String[] gasCountryCodes =
      {
         "CC_UNKNOWN", //0
         "CC_USA", //1
         "CC_CANADA", //2
         "CC_MEXICO" //3
      };

   /**
    * Indexed directly by check type in toString, so the order must match CT_UNKNOWN, CT_PERSONAL
    * and CT_BUSINESS.
    */
   private static final String[] gasCheckTypes =
   {
      "CT_UNKNOWN",      // 0
      "CT_PERSONAL",     // 1
      "CT_BUSINESS"      // 2
   };

   //=========================================================================
   /**
    * Creates a new instance.
    *
    * @param  sXMLData
    *               The raw MICR data string.
    */
   public MICRDataEvent(String sXMLData)
   {
      // A null raw string is stored as empty so getMICRData returns a non-null string; setMICRData
      // stores its argument as given, null included.
      this.sMICRData = sXMLData == null ? "" : sXMLData;
      // The parsed fields start as empty strings and unknown codes, never null.
      reset();
   }

   //=========================================================================
   /**
    * Returns the account number.
    *
    * @return Account Number
    */
   public String getAccountNumber()
   {
      return(this.sAccountNumber);
   }

   //=========================================================================
   /**
    * Returns the amount.
    *
    * @return Amount
    */
   public String getAmount()
   {
      return(this.sAmount);
   }

   //=========================================================================
   /**
    * Returns the bank number.
    *
    * @return Bank Number
    */
   public String getBankNumber()
   {
      return(this.sBankNumber);
   }

   //=========================================================================
   /**
    * Returns the check type.
    *
    * @return Check Type
    */
   public int getCheckType()
   {
      return(this.nCheckType);
   }

   //=========================================================================
   /**
    * Returns the country code.
    *
    * @return Country Code
    */
   public int getCountryCode()
   {
      return(this.nCountryCode);
   }

   //=========================================================================
   /**
    * Returns the EPC, or Extended Processing Code.
    *
    * @return EPC
    */
   public String getEPC()
   {
      return(this.sEPC);
   }

   //=========================================================================
   /**
    * Returns the entire raw MICR data string.
    *
    * @return The entire raw string
    */
   public String getMICRData()
   {
      return(this.sMICRData);
   }

   //=========================================================================
   /**
    * Returns the serial number.
    *
    * @return Serial Number
    */
   public String getSerialNumber()
   {
      return(this.sSerialNumber);
   }

   //=========================================================================
   /**
    * Returns the transit number.
    *
    * @return Transit Number
    */
   public String getTransitNumber()
   {
      return(this.sTransitNumber);
   }

   //=========================================================================
   /**
    * Sets the account number.
    *
    * @param sAccountNumber
    *               The account number.
    */
   public void setAccountNumber(String sAccountNumber)
   {
      this.sAccountNumber = sAccountNumber;
   }

   //=========================================================================
   /**
    * Sets the amount.
    *
    * @param sAmount
    *               The amount.
    */
   public void setAmount(String sAmount)
   {
      this.sAmount = sAmount;
   }

   //=========================================================================
   /**
    * Sets the bank number.
    *
    * @param sBankNumber
    *               The bank number.
    */
   public void setBankNumber(String sBankNumber)
   {
      this.sBankNumber = sBankNumber;
   }

   //=========================================================================
   /**
    * Sets the check type.
    *
    * @param nCheckType
    *               The check type.
    */
   public void setCheckType(int nCheckType)
   {
      this.nCheckType = nCheckType;
   }

   //=========================================================================
   /**
    * Sets the country code.
    *
    * @param nCountryCode
    *               The country code.
    */
   public void setCountryCode(int nCountryCode)
   {
      this.nCountryCode = nCountryCode;
   }

   //=========================================================================
   /**
    * Sets the EPC.
    *
    * @param sEPC
    *               The EPC.
    */
   public void setEPC(String sEPC)
   {
      this.sEPC = sEPC;
   }

   //=========================================================================
   /**
    * Sets the raw MICR data string.
    *
    * @param sMICRData
    *               The raw MICR data string.
    */
   public void setMICRData(String sMICRData)
   {
      this.sMICRData = sMICRData;
   }

   //=========================================================================
   /**
    * Sets the serial number.
    *
    * @param sSerialNumber
    *               The serial number.
    */
   public void setSerialNumber(String sSerialNumber)
   {
      this.sSerialNumber = sSerialNumber;
   }

   //=========================================================================
   /**
    * Sets the transit number.
    *
    * @param sTransitNumber
    *               The transit number.
    */
   public void setTransitNumber(String sTransitNumber)
   {
      this.sTransitNumber = sTransitNumber;
   }

   //=========================================================================
   /**
    * Resets all fields to empty or unknown values.
    */
   public void reset()
   {
      // The raw MICR string is not touched here.
      this.sAccountNumber = "";
      this.sAmount = "";
      this.sBankNumber = "";
      this.sEPC = "";
      this.sSerialNumber = "";
      this.sTransitNumber = "";
      // Both codes reset to 0, which is the UNKNOWN entry in each name table.
      this.nCheckType = INCRMICRModelLayerConst.CT_UNKNOWN;
      this.nCountryCode = INCRMICRModelLayerConst.CC_UNKNOWN;
   }

   //=========================================================================
   /**
    * Returns a formatted string including all the fields of the class.
    *
    * @return The contents of this object
    */
   public String toString()
   {
      // Each field goes on its own line, indented by two spaces; MICRErrorEvent appends this text
      // to its own.
      return("MICRDataEvent:\n" +
             "  Raw MICR Data = " + this.sMICRData + "\n" +
             "  Account Number = " + this.sAccountNumber + "\n" +
             "  Bank Number = " + this.sBankNumber + "\n" +
             "  Check Type = " +
             (this.nCheckType >= 0 && this.nCheckType < gasCheckTypes.length
                ? gasCheckTypes[this.nCheckType] : String.valueOf(this.nCheckType)) + "\n" +
             "  Country Code = " +
             // codes without a name in the table are shown as numbers
             (this.nCountryCode >= 0 && this.nCountryCode < gasCountryCodes.length
                ? gasCountryCodes[this.nCountryCode] : String.valueOf(this.nCountryCode)) + "\n" +
             "  EPC = " + this.sEPC + "\n" +
             "  Serial Number = " + this.sSerialNumber + "\n" +
             "  Transit Number = " + this.sTransitNumber);
   }

}
