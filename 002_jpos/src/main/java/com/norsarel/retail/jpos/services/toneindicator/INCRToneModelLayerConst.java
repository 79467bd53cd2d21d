package com.norsarel.retail.jpos.services.toneindicator;

/**
 * Message IDs 100–105 go from client to model layer, and 200–202 go from the model layer back to
 * the client.
 */
interface INCRToneModelLayerConst
{
	/**
	 * Message Type ID: Instructs the model layer to play a sequence of tones.
	 */
	public static final short MESSAGE_ID_PLAY_TONE_SEQUENCE  =  100;
	
	/**
	 * Message Type ID: Instructs the model layer to cancel all queued tones and
	 *  immediately stop the current tone sequence, if any.
	 */
	public static final short MESSAGE_ID_CANCEL_TONES  =  101;
	
	/**
	 * Message Type ID: Instructs the model layer to set the wedge keyclick
	 * sound.
	 */
	public static final short MESSAGE_ID_SET_KEYCLICK_SOUND  =  102;
	
	/**
	 * Message Type ID: Instructs the model layer to set the wedge error tone.
	 */
	public static final short MESSAGE_ID_SET_ERROR_TONE  =  103;
	
	/**
	 * Message Type ID: Tells the client that it's responsible for processing
	 * all errors related to this tone manager.
	 */
	public static final short MESSAGE_ID_ERROR_EVENT_COMPLETE  =  104;
	
	/**
	 * Message Type ID: Instructs the model layer to attempt to retrieve all
	 * cached properties.
	 */
	public static final short MESSAGE_ID_RETRIEVE_CACHEABLE_PROPERTIES  =  105;
	
	/**
	 * Message Type ID: Tells the client that a tone sequence has been completed.
	 */
	public static final short MESSAGE_ID_REQUEST_COMPLETE_EVENT  =  200;
	
	/**
	 * Message Type ID: Tells the client that an error has occurred and it 
	 * should fire the error event.
	 */
	public static final short MESSAGE_ID_ERROR_EVENT  =  201;
	
	/**
	 * Message Type ID: Tells the client that the model layer has attempted to 
	 * retrieve all cached properties.
	 */
	public static final short MESSAGE_ID_RETRIEVE_CACHEABLE_PROPERTIES_RESPONSE  =  202;
	
	/**
	 * Action codes form their own numbering from 0 to 2 and are not message IDs.
	 */
	public static final int ACTION_ABORT_ALL  =  0;
	public static final int ACTION_RETRY  =  1;
	public static final int ACTION_ABORT_CURRENT  =  2;
	
	/**
	 * This shares the value 200 with MESSAGE_ID_REQUEST_COMPLETE_EVENT. Compare it only against
	 * status values, never against message IDs.
	 */
	public static final int STATUS_E_ABORTED  =  200;
	
	/**
	 * The interface name of the Tone Indicator model layer
	 */
	public static final String TONE_MODEL_LAYER_INTERFACE_NAME = "ANCRToneIndicatorModel";
	
	/**
	 * Protocol major and minor version ID's
	 */
	public static final byte PROTOCOL_MAJOR_VERSION = 1;
	public static final byte PROTOCOL_MINOR_VERSION = 0;
}
