package com.norsarel.retail.jpos.services.signaturecapture;

/**************************************************************************************
 * <P>
 * The purpose of this class is to provide device specific constants that are 
 * unique to the Signature Capture device.
 * </P>
 *************************************************************************************/
public class INCRSignatureCaptureConst {
	/**
	 * Command code for directIO that forwards the caller's ByteBuffer bytes to the device
	 * unchanged.
	 */
	public static final int NCRDIO_SIGCAP_PASSTHROUGH                      = 0xFF;
}
