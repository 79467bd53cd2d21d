package com.norsarel.retail.jpos.services.imagescanner;

/**
 * Extension defines and constants for communication between the
 * ImageScanner service and its part in the model layer. This includes property
 * IDs, event IDs, and message IDs.
 * <p>
 * This interface contains defines and constants which can be referenced in
 * ImageScanner services and model layers. Each constant and define in this
 * interface is used with the ImageScanner service either as a
 * <code>DeviceService</code>-specific extension or an extension that conforms
 * to the platform design guidelines.
 * 
 */
public interface INCRImageScannerModelLayerProviderConst {
	
	/**
    * Identifies an AIM property as a capability. The following values apply: 0
    * = AIM On, 1 = AIM Off.
    */
   public final short NUM_PROP_ID_CAP_AIM = 100;
   
   /**
    * Identifies a decoded bar code data property as a capability. The following
    * values apply: 0 = Data isn't decoded; 1 = Data is decoded.
    */
   public final short NUM_PROP_ID_CAP_DECODEDATA = 101;
   
   /**
    * Identifies an automatic data transmission property as a capability. The
    * following values apply: 0 = Host-triggered; 1 = Auto-triggered.
    */
   public final short NUM_PROP_ID_CAP_HOST_TRIGGERED = 102;
   
   /**
    * Identifies an illumination property as a capability.
    * The following values apply: 0 = Illuminate on; 1 = Illuminate off.
    */
   public final short NUM_PROP_ID_CAP_ILLUMINATE = 103;

   /**
    * Identifies an image quality property as a capability.
    * The following values apply:1 = Remote Great; 2 = Remote
    * Good; 3 = Remote Normal; 4 = Remote Poor; 
    */
   public final short NUM_PROP_ID_CAP_IMAGE_QLTY = 104;
   
   /**
    * Identifies a video data property as a capability.
    */
   public final short NUM_PROP_ID_CAP_VIDEO_DATA = 105;
   
   /**
    * Identifies an image data property as a capability.
    */
   public final short NUM_PROP_ID_CAP_IMAGE_DATA = 106;
   
   /**
    * Identifies an AIM mode as a device property.
    */
   public final short NUM_PROP_ID_DEVICE_AIM_MODE = 107;
   
   /**
    * Identifies an illumination mode as a device property.
    */
   public final short NUM_PROP_ID_DEVICE_ILLUMINATE_MODE = 108;

   /**
    * Identifies an image mode as a device property.
    */
   public final short NUM_PROP_ID_DEVICE_IMAGEMODE = 109;
   
   /**
    * Identifies an image quality as a device property.
    */
   public final short NUM_PROP_ID_DEVICE_IMAGEQUALITY = 110;
   
   /**
    * Identifies a video count as a device property.
    */
   public final short NUM_PROP_ID_DEVICE_VIDEOCOUNT = 111;
   
   /**
    * Identifies a video rate as a device property.
    */
   public final short NUM_PROP_ID_DEVICE_VIDEORATE = 112;

	/**
	 * ID of message sent from the model layer when requesting that a
	 * transaction session to be started. The message takes no parms and has a
	 * "Z" response indicating whether or not the request was processed.
	 */
	public final short MESSAGE_ID_START_SESSION = 100;

	/**
	 * ID of message sent to the model layer to request that an active
	 * transaction session be closed. No parms are specified or responses
	 * expected.
	 */
	public final short MESSAGE_ID_STOP_SESSION = 101;

	/**
	 * Unique ID of the message sent from device services to their respective
	 * model layer handlers to request the delivery of an image event.
	 */
	public final short MESSAGE_ID_IMAGE_EVENT = 102;

	/**
	 * Unique ID of the message sent from device services to their respective
	 * model layer handlers to request the delivery of an error event.
	 */
	public final short MESSAGE_ID_ERROR_EVENT = 103;

	/**
	 * ID of message to request delivery of a Direct I/O metadata event.
	 */
	public final short MESSAGE_ID_DIO_METADATA_EVENT = 104;
	
	/**
    * Direct I/O command used to set the camera which
    * ScanWatch will use.
    */
	public final short MESSAGE_ID_SCANWATCH_SET_CAMERA_NUM =105; 

   /**
    * Direct I/O command used to set the image type which
    * ScanWatch will use.
    */
	public final short MESSAGE_ID_SCANWATCH_SET_IMAGE_TYPE =106;
	
	/**
	 * Message IDs 107-112 follow the ScanWatch constants of INCRImageScannerConst in the same
	 * order: NCRDIO_SCANWATCH, then SCANWATCH_INIT (600) through SCANWATCH_GET_CAMERAINFO (604).
	 * Message IDs reuse the numbers 100-112 of the NUM_PROP_ID_ values, so a message ID must never
	 * be compared with a property ID. Numbering runs without gaps up to
	 * MESSAGE_ID_BYTE_ARRAY_RESPONSE at 113, so inserting an ID here shifts that value.
	 */
	public final short MESSAGE_ID_SCAN_WATCH =107;
	/**
	 * Counterpart of SCANWATCH_INIT (600).
	 */
	public final short MESSAGE_ID_SCANWATCH_INIT =108;
	/**
	 * Counterpart of SCANWATCH_GET_METADATA (601).
	 */
	public final short MESSAGE_ID_GET_SCANWATCH_METADATA =109;
	/**
	 * Counterpart of SCANWATCH_RESET_METADATA_STATUS (602).
	 */
	public final short MESSAGE_ID_RESET_SCANWATCH_METADATA_STATUS =110;
	/**
	 * Counterpart of IS_SCANWATCH_LICENSED (603).
	 */
	public final short MESSAGE_ID_IS_SCANWATCH_LICENSED =111;
	/**
	 * Counterpart of SCANWATCH_GET_CAMERAINFO (604).
	 */
	public final short MESSAGE_ID_GET_CAMERA_INFO =112;
	/**
	 * ID of message containing a byte array.
	 */
	public final short MESSAGE_ID_BYTE_ARRAY_RESPONSE = 113;
	
	/**
	 * Name of the ImageScanner Model Layer interface.
	 * 
	 */
	public final String IMAGE_SCANNER_MODEL_LAYER_INTERFACE_NAME = "ANCRImageScannerModel";

	/**
	 * Protocol major version of the ImageScanner service.
	 * 
	 */
	public final byte PROTOCOL_MAJOR_VERSION = 1;

	/**
	 * Protocol minor version of the ImageScanner service.
	 * 
	 */
	public final byte PROTOCOL_MINOR_VERSION = 1;

}
