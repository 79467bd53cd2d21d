/*
 * Direct I/O command numbers 201 to 203 for the MICR service.
 */
package com.norsarel.retail.jpos.services.micr;

public interface INCRMICRConst
{
   static final int NCRDIO_MICR_CLEAR_EXCEPTIONS      = 201;
   static final int NCRDIO_MICR_ADD_EXCEPTION         = 202;
   static final int NCRDIO_MICR_SET_REMOVE_NON_DIGITS = 203;
}
