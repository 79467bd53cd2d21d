package com.norsarel.retail.jpos.services;

/**
 *
 * Used to hold parameter information for a diagnostic test.
 * 
 */
public class ParameterInfo
{
   /**
    * Represents an integer parameter.
    */
   public static final int PARAM_TYPE_INT    = 1;
   
   /**
    * Represents a string parameter.
    */
   public static final int PARAM_TYPE_STRING = 2;
   
   /**
    * The type is not checked here. ParameterDialog14 treats any value other than PARAM_TYPE_INT as
    * a string.
    */
   private int     nType;
   private String  sDescription;
   /**
    * Stays null until setPrompt is called. A null prompt is appended by ParameterDialog14 as the
    * text "null".
    */
   private String  sPrompt;
   /**
    * The default value is held as text whatever the parameter type is.
    */
   private String  sDefaultValue;
   private boolean bIsTimeout;
   
   /**
    * Constructs a parameter info object.
    * 
    * @param nType         The type of the parameter (PARAM_TYPE_INT or PARAM_TYPE_STRING)
    * @param sDefaultValue The default value of the parameter
    * @param bIsTimeout    Specifies whether or not the parameter is a timeout value
    */
   public ParameterInfo(int nType, String sDefaultValue, boolean bIsTimeout)
   {
      this.nType         = nType;
      this.sDefaultValue = sDefaultValue;
      this.bIsTimeout    = bIsTimeout;
   }
   
   /**
    * Sets the parameter description.
    * 
    * @param sDescription The description to be set
    */
   public void setDescription(String sDescription)
   {
      this.sDescription = sDescription;
   }
   
   /**
    * Sets the user prompt text.
    * 
    * @param sPrompt The prompt to be set
    */
   public void setPrompt(String sPrompt)
   {
      this.sPrompt = sPrompt;
   }
   
   /**
    * Gets the type of the parameter (PARAM_TYPE_INT or PARAM_TYPE_STRING).
    * 
    * @return The type of the parameter
    */
   public int getType()
   {
      return nType;
   }
   
   /**
    * Gets the default value of the parameter.
    * 
    * @return The default parameter value
    */
   public String getDefaultValue()
   {
      return sDefaultValue;
   }
   
   /**
    * Gets the parameter description.
    * 
    * @return The parameter description
    */
   public String getDescription()
   {
      return sDescription;
   }
   
   /**
    * Gets the user prompt text.
    * 
    * @return The parameter's prompt text
    */
   public String getPrompt()
   {
      return sPrompt;
   }
   
   /**
    * Checks whether or not the parameter is a timeout value.
    * 
    * @return True if the parameter is a timeout value, otherwise false
    */
   public boolean isTimeout()
   {
      return bIsTimeout;
   }

}
