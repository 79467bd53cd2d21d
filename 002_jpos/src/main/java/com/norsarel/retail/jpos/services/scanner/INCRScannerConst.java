/*
 * Holds int codes for the scanner service: error codes 200–211, vendor method codes 501–516, tone
 * codes 1001–1003 and PaceSetter codes 1101–1108. The four blocks do not overlap, so within this
 * interface a method code can be told apart from a tone or PaceSetter argument by its value alone.
 */
package com.norsarel.retail.jpos.services.scanner;

public interface INCRScannerConst
{
  // NCR Specific Error Codes
  static final int NCR_ESCAN_DATALOSS       =      200;
  /**
   * This block starts at 200 and reuses values 200–211, which INCRScaleConst gives to NCR_ESCAL
   * codes.
   */
  static final int NCR_ESCAN_BADTAGSUFFIX   =      201;
  static final int NCR_ESCAN_BADTAGPREFIX   =      202;
  static final int NCR_ESCAN_BADTAG         =      203;
  static final int NCR_ESCAN_SERIAL         =      204;
  static final int NCR_ESCAN_WOBULATOR_FAILURE =   205;
  static final int NCR_ESCAN_LASER_FAILURE     =   206;
  static final int NCR_ESCAN_MOTOR_FAILURE     =   207;
  static final int NCR_ESCAN_MOTIONTHREAD_FAILURE = 208;
  static final int NCR_ESCAN_BADSUFFIX			 =   209;
  static final int NCR_ESCAN_BADPREFIX			 =	210;
  static final int NCR_ESCAN_REQUEST_ID          =  211;
  
  /*
   *	Vendor Method Names
   */
  final static int	 NCRDIO_SCAN_TONE             = 501;
  final static int	 NCRDIO_SCAN_RESET            = 502;
  final static int	 NCRDIO_SCAN_STATUS            = 503;
  final static int	 NCRDIO_SCAN_READROM            = 504;
  final static int   NCRDIO_SCAN_ROM_VERSION      =505;
  final static int   NCRDIO_SCAN_PACESETTER    =506;
  final static int	 NCRDIO_SCAN_DIRECT           = 507;
  final static int	 NCRDIO_SCAN_NOT_ON_FILE    = 508;
  final static int	 NCRDIO_SCAN_SUSPEND        = 509;
  final static int	 NCRDIO_SCAN_START          = 510;
  final static int	 NCRDIO_SCAN_PROGRAM        = 511;
  final static int	 NCRDIO_SCAN_DEVICEINFO     = 512;
  final static int	 NCRDIO_SCAN_CONFIGINFO     = 513;
  /**
   * The NCRDIO_CS_ codes follow straight on from the NCRDIO_SCAN_ block and end the method codes
   * at 516.
   */
  final static int	 NCRDIO_CS_ENABLE           = 514;
  final static int	 NCRDIO_CS_DISABLE          = 515;
  final static int	 NCRDIO_CS_STATUS           = 516;
  
  /*
   * Tone Codes
   */
  final static int SCAN_TONE_BEEP		        = 1001;
  final static int SCAN_TONE_ENABLE	        = 1002;
  final static int SCAN_TONE_DISABLE	      = 1003;
  
  /*
   *	PaceSetter Codes
   */
  final static int PACESETTER_READ_GOOD       = 1101;
  final static int PACESETTER_READ_NO_READS   = 1102;
  final static int PACESETTER_READ_OVERPRINT  = 1103;
  final static int PACESETTER_READ_UNDERPRINT = 1104;
  final static int PACESETTER_READ_MISS_MARGIN = 1105;
  final static int PACESETTER_RESET           = 1106;
  final static int PACESETTER_ENABLE_MODE_3   = 1107;
  final static int PACESETTER_DISABLE_MODE_3  = 1108;
  
}
