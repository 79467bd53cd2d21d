/*
 * Holds int codes for the scale service as interface fields, so each one is public, static and
 * final. There are error codes 200–215, vendor method codes 601–606 and display method codes
 * 701–703. The three blocks do not overlap, so within this interface a value names exactly one
 * code.
 */
package com.norsarel.retail.jpos.services.scale;

public interface INCRScaleConst
{
  /**
   * The error codes run without gaps from 200 to 215. Values 200–211 repeat the NCR_ESCAN codes in
   * INCRScannerConst, so an error value only has a meaning once you know which device reported it.
   */
  static final int NCR_ESCAL_DISABLED           =   200;
  static final int NCR_ESCAL_DUMMY              =   201;
  static final int NCR_ESCAL_UNSTABLE           =   202;
  static final int NCR_ESCAL_UNDERZERO          =   203;
  static final int NCR_ESCAL_ZEROWEIGHT         =   204;
  static final int NCR_ESCAL_WEIGHTUNCHANGED    =   205;
  static final int NCR_ESCAL_NOTREADY           =   206;
  static final int NCR_ESCAL_OVERWEIGHT         =   207;
  static final int NCR_ESCAL_STABLEWEIGHT       =   208;
  static final int NCR_ESCAL_DISPLAYBOTH        =   209;
  static final int NCR_ESCAL_DISPLAYWEIGHT      =   210;
  static final int NCR_ESCAL_DISPLAYNOTSUPPORTED = 211;
  static final int NCR_ESCAL_BADSUFFIX          =   212;
  static final int NCR_ESCAL_BADPREFIX          =   213;
  static final int NCR_ESCAL_READWEIGHT_PENDING =   214;
  static final int NCR_ESCAL_REQUEST_ID          =  215;     
  
  // Vendor Provided Methods
	final static int NCRDIO_SCAL_STATUS		          = 601;
	final static int NCRDIO_SCAL_READROM		        = 602;
	final static int NCRDIO_SCAL_ROM_VERSION		    = 603;
	final static int NCRDIO_SCAL_LIVE_WEIGHT		    = 604;
	final static int NCRDIO_SCAL_DIRECT		          = 605;
	final static int NCRDIO_SCAL_WEIGHT_DELAY		    = 606;
	
	// Display Support
  final static int NCRDIO_SCAL_DISP_STATUS        = 701;
  final static int NCRDIO_SCAL_DISP_LCD           = 702;
  final static int NCRDIO_SCAL_DISP_DIRECT        = 703;
}
