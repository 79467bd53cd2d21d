package com.norsarel.retail.jpos.services.toneindicator;

/**
 * Public constants for tone clients. The error codes use the 900 range and the wedge tone IDs use
 * the 700 range, so the two sets never share a value.
 */
public interface INCRToneIndicatorConst
{
  /**
   * Error Code - The tone cannot be sent to the wedge.  This can occur if the
   * wedge is not working or attached to the terminal. 
   */
  int NCR_ETONE_NOT_ON_WEDGE = 901;

  /**
   * Error Code - The device does not support the requested tone sequence or 
   * tone property. 
   */
  int NCR_ETONE_UNSUPPORTED = 902;

  /**
   * Error Code - The tone have been aborted and not completed because of an 
   * external error. 
   */
  int NCR_ETONE_ABORTED = 903;

  /**
   * Error Tone ID - The Error tone is the error tone used by the wedge.
   */
  int NCRDIO_SET_ERROR_TONE = 701;

  /**
   * Keyclick Tone ID - The Keyclick tone is the key click tone used by the 
   * wedge. 
   */
  int NCRDIO_SET_KEYCLICK_TONE = 702;

  /**
   * Use this property name, "Tone1Pitch" to access the pitch frequency setting 
   * of the current tone. 
   */
  String NCR_TONE_CONFIG_TONE1_PITCH = "Tone1Pitch";

  /**
   * Use this property name, "Tone1Duration" to access the duration setting of 
   * the current tone. 
   */
  String NCR_TONE_CONFIG_TONE1_DURATION = "Tone1Duration";

  /**
   * Use this property name, "Tone1Volume" to access the volume setting of the 
   * current tone. 
   */
  String NCR_TONE_CONFIG_TONE1_VOLUME = "Tone1Volume";

  /**
   * Use this property name, "InterToneWait" to access the setting that 
   * determines the amount of time between two tones. 
   */
  String NCR_TONE_CONFIG_INTERTONE_WAIT = "InterToneWait";

  /**
   * Use this property name, "Tone2Pitch" to access the pitch frequency setting 
   * of the next tone. 
   */
  String NCR_TONE_CONFIG_TONE2_PITCH = "Tone2Pitch";

  /**
   * Use this property name, "Tone2Duration" to access the duration setting of 
   * the next tone. 
   */
  String NCR_TONE_CONFIG_TONE2_DURATION = "Tone2Duration";

  /**
   * Use this property name, "Tone2Volume" to access the volume setting of the 
   * next tone. 
   */
  String NCR_TONE_CONFIG_TONE2_VOLUME = "Tone2Volume";

}
