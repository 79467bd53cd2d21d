package com.norsarel.retail.jpos.services.imagescanner;

/**

 * Extension defines and constants for the ImageScanner service.
 * <p>
 * This interface contains defines and constants which can be referenced in ImageScanner 
 * applications. Each constant and defines in this interface is used with the ImageScanner 
 * service either as a <code>DeviceService</code>-specific extension 
 * or an extension that conforms to the platform design guidelines.
 * 
 */
public interface INCRImageScannerConst 
{
	/**
	 * Invalid Control ID - 201
	 */
	public final int NCR_EIMGSCAN_INVALID_CONTROL_ID                                       = 201;
	
	/**
	 * Metadata is not available - 202
	 */
	public final int NCR_EIMGSCAN_METADATA_NOT_AVAILABLE                                   = 202;
	
	/**
	 * Metadata is refreshing - 203
	 */
	public final int NCR_EIMGSCAN_REFRESHING_METADATA                                      = 203;
	
	/**
	 * ScanWatch not licensed - 204
	 */
	public final int NCR_EIMGSCAN_SCANWTACH_NOT_LICENSED                                   = 204;
	
	/**
	 * The size of the byte array specified is too small. The size of the byte
	 * array should be equal to or greater than the length specified to get
	 * the image data into.
	 */
	public final int NCR_EIMGSCAN_BYTE_ARRAY_TOOSMALL                 = 205;
	
	/**
	 * ScanWatch Direct I/O command.
	 */
	public final int NCRDIO_SCANWATCH         = 300;
	
	/**
	 * These ScanWatch operation codes occupy 600-604, a range separate from the 300-range Direct
	 * I/O command IDs and the 200-range error codes.
	 */
	public final int SCANWATCH_INIT                    = 600;
	public final int SCANWATCH_GET_METADATA            = 601;
	public final int SCANWATCH_RESET_METADATA_STATUS   = 602;
	public final int IS_SCANWATCH_LICENSED             = 603;
	public final int SCANWATCH_GET_CAMERAINFO          = 604;
	/**
	 * Direct I/O command used to set camera number 
	 * used by ScanWatch.
	 */
	public final int NCRDIO_SCANWATCH_SET_CAMERA_NUM = 301;

	/**
	 * Camera number.
	 */
	public final int CAMERA_NUM_0 = 0x00000000;
	public final int CAMERA_NUM_1 = 0x00000001;
	public final int CAMERA_NUM_2 = 0x00000002;
	public final int CAMERA_NUM_3 = 0x00000003;

	/**
	 * Direct I/O command used to set image type 
	 * used by ScanWatch.
	 */
	public final int NCRDIO_SCANWATCH_SET_IMAGE_TYPE = 302;

	/**
	 * Image type.
	 */
	public final int IMG_TYPE_ITEM = 0x00000000;
	/**
	 * These item and reference codes, 0 and 1, are a separate set from the NCR_IMG_TYP_ values
	 * below.
	 */
	public final int IMG_TYPE_REFERENCE = 0x00000001;
	
	/**
	 * Direct I/O command used to get image type 
	 * used by ScanWatch.
	 */
	public final int NCRDIO_GET_IMAGE_TYPE = 303;
	
	/**
	 * Image type.
	 */
	public final int NCR_IMG_TYP_YUY2     = 21;
	/**
	 * Zero means unknown here but is also IMG_TYPE_ITEM, so a value must not be read against the
	 * wrong set of codes.
	 */
	public final int NCR_IMG_TYP_UNKNOWN  = 0;
}
