package com.norsarel.retail.service;

import com.norsarel.retail.util.NCRByteBuffer;

/** 
 * A description of a supported connection type. <i>ANCRSDBaseConnectionInfo</i>
 * is the base class for objects representing the information about a supported
 * connection type. 
 * 
 * Connection types should extend this class to add the necessary implementation
 * details.
 */
public class ANCRSDBaseConnectionInfo
{
   // ========================================
   // Constructors
   // ========================================
   
   /**
    * Constructor
    */
   public ANCRSDBaseConnectionInfo()
   {
   }
  
   
   // ========================================
   // Data Access
   // ========================================

   /**
    * Returns the timeout value for this connection type.
    */
   public int getTimeout()
   {
      // virtual
      return 0;
   }
         
   
   /**
    * Sets the timeout value for this connection type.
    * 
    * @param timeout The timeout value.
    */
   public void setTimeout( int timeout )
   {
      // virtual
      return;
   }


   // ========================================
   // Public Methods
   // ========================================

   /**
    * Serializes this object to a byte buffer.
    * 
    * @param msg The buffer to serialize into.
    */
   public void serialize(NCRByteBuffer msg)
   {
      // virtual
      return;
   }

   /**
    * Deserializes to this object.
    * 
    * @param msg A buffer containing the serialized data.
    * 
    * @param offset An offset into the buffer where the object data starts.
    *               In addition, this offset will be updated by the method to
    *               point to the next location in the buffer after the
    *               deserialized object.
    */
   public void deserialize(NCRByteBuffer msg, int[] offset) 
            throws IllegalArgumentException, Exception
   {
      // virtual
      return;
   }


   /**
    * Any two ANCRSDBaseConnectionInfo objects, subclasses included, compare equal. Null and
    * objects of other types do not.
    */
   public boolean equals(Object obj)
   {
      if (obj instanceof ANCRSDBaseConnectionInfo)
         return true;
      return false;
   }

   /**
    * Returns the same hash code for every ANCRSDBaseConnectionInfo object,
    * consistent with equals.
    */
   public int hashCode()
   {
      return ANCRSDBaseConnectionInfo.class.getName().hashCode();
   }
}
