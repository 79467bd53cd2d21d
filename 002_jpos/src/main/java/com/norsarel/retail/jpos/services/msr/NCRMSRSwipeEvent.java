package com.norsarel.retail.jpos.services.msr;

import java.util.Hashtable;

/**
 * This event contains the event parameters to be passed in the event object
 * returned when a swipe occurs.
 */
public class NCRMSRSwipeEvent
{
  // Track status codes.
  public static final int TS_OK = 0;
  public static final int TS_START_SENTINEL_ERROR = 1;
  public static final int TS_END_SENTINEL_ERROR = 2;
  public static final int TS_PARITY_ERROR = 3;
  public static final int TS_LRC_ERROR = 4;
  /**
   * Has no counterpart among the model layer track status constants.
   */
  public static final int TS_E_FAILURE = 5;
  
  // Track number constants.
  public static final int NUM_TRACKS = 4;
  public static final int NUM_DISCRETIONARY_DATA_TRACKS = 2;
  /**
   * Returned only by getTrackStatus for an out-of-range track. The other getters return null or 0
   * instead.
   */
  public static final int BAD_TRACK = -1;
  
  /**
   * Status for each track to indicate if there is an error in the data for that
   * track.
   */
  private int[] anTrackStatus;
  /** Discretionary data from each track (in clear text) */
  private byte[][] aaTrackDiscretionaryData;
  /** Track Data. */
  private byte[][] aaTrackData;
  /**
   * The track data as a contiguous stream of bytes (in clear or encrypted
   * format, depending on how the track data was obtained). If the specific
   * hardware device does not support this format then this property may be the
   * same as either the ADeviceTracksDiscretionaryData or ADeviceTracksData
   * property depending on the platform-dependent property named
   * PDPParseDecodeData. The data is sent directly from the device as a byte
   * array. Unprintable data is included in this array. The object client must
   * determine what portions of this data are valid and whether they should
   * print that data.
   */
  private byte[][] aaTrackEncryptedData;
  /**
   * The length of each track encrypted data, ignoring any padding or filler
   * field.
   */
  private int[] anTrackEncryptedDataLen;
  /** A track card decode method. */
  private String strCardType;
  /** Card reader supported properties. */
  private StringBuffer strCardPropertyList;
  /** Card Properties. */
  private Hashtable cardPropertyMap;
  /**
   * The data returned to be passed to the external host incorporated in a
   * response message defined by the device-specific authentication protocol.
   */
  private byte[] aCardAuthenticationData;
  /**
   * Any additional information from the peripheral about the device's security
   * state.
   */
  private byte[] aAdditionalSecurityInfo;

  /** The start sentinel for each track. */
  private byte[] anTrackStartSentinel;

  /** The end sentinel for each track. */
  private byte[] anTrackEndSentinel;

  /** Constructor to initialize member variables */
  public NCRMSRSwipeEvent()
  {
    // Every per-track slot starts as an empty array, TS_OK or 0, so getters never return null for
    // a valid track.
    aaTrackEncryptedData = new byte[NUM_TRACKS][];
    anTrackEncryptedDataLen = new int[NUM_TRACKS];
    aCardAuthenticationData = new byte[0];
    aAdditionalSecurityInfo = new byte[0];
    anTrackStartSentinel = new byte[NUM_TRACKS];
    anTrackEndSentinel = new byte[NUM_TRACKS];
    
    anTrackStatus = new int[NUM_TRACKS];
    aaTrackData = new byte[NUM_TRACKS][];
    aaTrackDiscretionaryData = new byte[NUM_TRACKS][];
    
    // A zero sentinel means "none" to getTrackData, so fresh tracks are never wrapped.
    for (int i = 0; i < NUM_TRACKS; i++)
    {
      anTrackStatus[i] = TS_OK;
      aaTrackData[i] = new byte[0];
      aaTrackDiscretionaryData[i] = new byte[0];
      aaTrackEncryptedData[i] = new byte[0];
      anTrackEncryptedDataLen[i] = 0;
      anTrackStartSentinel[i] = 0;
      anTrackEndSentinel[i] = 0;
    }
    
    cardPropertyMap = new Hashtable();
    strCardType = "";
    strCardPropertyList = new StringBuffer();
  }

  /**
   * Fetch the current track status.
   * 
   * @return the current track status.
   * @param nTrack the track number for which we need the status.
   */
  public int getTrackStatus(final int nTrack)
  {
    // Valid track indexes are 0 to NUM_TRACKS - 1. Index 0 is the first track.
    if ((nTrack >= 0) && (nTrack < NUM_TRACKS))
    {
      return anTrackStatus[nTrack];
    }
    
    return BAD_TRACK;
  }

  /**
   * Fetch the current track data for a given track. The sentinels are optional.
   * 
   * @param nTrack the track for which we are getting the track data.
   * @param bWithSentinels boolean indicating if the sentinels would be returned
   *          along with the track data.
   * @return the track data read from the card.
   */
  public byte[] getTrackData(final int nTrack, final boolean bWithSentinels)
  {
    if ((nTrack >= 0) && (nTrack < NUM_TRACKS))
    {
      // see if we need to prepend/append the sentinels.
      if (bWithSentinels
              && (anTrackStartSentinel[nTrack] != 0)
              && (anTrackEndSentinel[nTrack] != 0)
              && (aaTrackData[nTrack].length != 0))
      {
        // yes we need to.
        int nLength = aaTrackData[nTrack].length;
        // For example, 37 data bytes give 39: the start sentinel at 0, data at 1 to 37 and the end
        // sentinel at 38.
        byte[] aReturnData = new byte[nLength + 2];
        aReturnData[0] = anTrackStartSentinel[nTrack];
        aReturnData[nLength + 1] = anTrackEndSentinel[nTrack];
        System.arraycopy(aaTrackData[nTrack], 0, aReturnData, 1, nLength);
        // return with the sentinels.
        return aReturnData;
      }
      // no sentinels, just return the track data.
      return aaTrackData[nTrack];
    }
    // Out-of-range tracks give null here but BAD_TRACK from getTrackStatus.
    return null;
  }

  /**
   * Fetch the encrypted data for a given track.
   * 
   * @param nTrack the track number for which data will be returned
   * @return the encrypted data for nTrack.
   */
  public byte[] getTrackEncryptedData(final int nTrack)
  {
    if ((nTrack >= 0) && (nTrack < NUM_TRACKS))
    {
      // Returns the stored array itself, not a copy.
      return aaTrackEncryptedData[nTrack];
    }
    return null;
  }

  /**
   * Fetch the current discretionary track data for a given track.
   * 
   * @param nTrack the track for which we are getting the discretionary data.
   * @return the value of the discretionary data for the given track, or null if
   *         the track number is invalid.
   */
  public byte[] getTrackDiscretionaryData(final int nTrack)
  {
    if ((nTrack >= 0) && (nTrack < NUM_TRACKS))
    {
      return aaTrackDiscretionaryData[nTrack];
    }
    return null;
  }

  /**
   * Fetch the encrypted data length, ignoring any padding or filler field of a
   * given track.
   * 
   * @param nTrack the track number for which data will be returned.
   * @return the encrypted data length for nTrack.
   */
  public int getTrackEncryptedDataLength(final int nTrack)
  {
    if ((nTrack >= 0) && (nTrack < NUM_TRACKS))
    {
      return anTrackEncryptedDataLen[nTrack];
    }
    // Out-of-range tracks give 0, which looks the same as a length never set.
    return 0;
  }

  /**
   * Return the card type.
   * 
   * @return the current card type.
   */
  public String getCardType()
  {
    return strCardType;
  }

  /**
   * Return the card reader supported properties as a ',' (COMMA) delimited
   * string.
   * 
   * @return the current list of card reader supported properties.
   */
  public String getCardPropertyList()
  {
    // Holds names only, in first-insertion order, each name once. Values come from getProperty.
    return strCardPropertyList.toString();
  }

  /**
   * Return the card authentication data.
   * 
   * @return the card authentication data.
   */
  public byte[] getCardAuthenticationData()
  {
    return aCardAuthenticationData;
  }

  /**
   * Return the additional security info.
   * 
   * @return the additional security info.
   */
  public byte[] getAdditionalSecurityInfo()
  {
    return aAdditionalSecurityInfo;
  }

  /**
   * Set the current track status.
   * 
   * @param nTrack the track number for which status is being set.
   * @param nStatus the current track status.
   */
  public void setTrackStatus(final int nTrack, final int nStatus)
  {
    // This setter and the other per-track setters ignore an out-of-range track without reporting
    // it.
    if ((nTrack < 0) || (nTrack >= NUM_TRACKS))
    {
      return;
    }
    anTrackStatus[nTrack] = nStatus;
  }

  /**
   * Set the current track data for a given track.
   * 
   * @param nTrack the track for which we are setting the track data.
   * @param abyTrackData the track data for the given track.
   */
  public void setTrackData(final int nTrack, final byte[] abyTrackData)
          throws CloneNotSupportedException
  {
    if ((nTrack < 0) || (nTrack >= NUM_TRACKS))
    {
      return;
    }

    // Clone the incoming array to prevent external changes
    aaTrackData[nTrack] = abyTrackData.clone();
  }

  /**
   * Set the current discretionary track data for a given track.
   * 
   * @param nTrack the track for which we are setting the discretionary data.
   * @param abyDiscretionaryData the discretionary data for the given track.
   */
  public void setTrackDiscretionaryData(final int nTrack,
          final byte[] abyDiscretionaryData) throws CloneNotSupportedException
  {
    if ((nTrack < 0) || (nTrack >= NUM_TRACKS))
    {
      return;
    }

    // Clone the incoming array to prevent external changes
    aaTrackDiscretionaryData[nTrack] = abyDiscretionaryData.clone();
  }

  /**
   * Set the encrypted data for a given track.
   * 
   * @param nTrack the track for which we are setting the encrypted data.
   * @param aReturnData the encrypted data for the given track.
   */
  public void setTrackEncryptedData(final int nTrack, final byte[] aReturnData)
          throws CloneNotSupportedException
  {
    if ((nTrack < 0) || (nTrack >= NUM_TRACKS))
    {
      return;
    }

    // Clone the incoming array to prevent external changes
    aaTrackEncryptedData[nTrack] = aReturnData.clone();
  }

  /**
   * Set the encrypted data length, ignoring any padding or filler field of a
   * given track.
   * 
   * @param nTrack the track for which we are setting the encrypted data length.
   * @param nTrackEncryptedDataLen encrypted data length for nTrack.
   */
  public void setTrackEncryptedDataLength(final int nTrack,
          final int nTrackEncryptedDataLen)
  {
    if ((nTrack < 0) || (nTrack >= NUM_TRACKS))
    {
      return;
    } 
    // Stored as given and not checked against the length of the encrypted data array.
    anTrackEncryptedDataLen[nTrack] = nTrackEncryptedDataLen;
  }
  
  /**
   * Set the start and end sentinels for this track.
   * 
   * @param nTrack the track for which we are setting the sentinels.
   * @param byStartSentinel the start sentinel.
   * @param byEndSentinel the end sentinel.
   */
  public void setTrackSentinels(final int nTrack,
          final byte byStartSentinel,
          final byte byEndSentinel)
  {
    if ((nTrack >= 0) && (nTrack < NUM_TRACKS))
    {
      // A zero in either byte turns off sentinel wrapping in getTrackData for this track.
      anTrackStartSentinel[nTrack] = byStartSentinel;
      anTrackEndSentinel[nTrack] = byEndSentinel;
    }
  }

  /**
   * Set the card type.
   * 
   * @param strCardType a track card decode method.
   */
  public void setCardType(final String strCardType)
  {
    // Null is not rejected, and getCardType would then return null.
    this.strCardType = strCardType;
  }

  /**
   * Set the card authentication data.
   * 
   * @param aData the card authentication data; ignored if null.
   * @throws CloneNotSupportedException
   */
  public void setCardAuthenticationData(final byte[] aData)
          throws CloneNotSupportedException
  {
    // Clone the incoming byte array in case it's been reused
    if (null != aData)
    {
      // Null leaves the previous data in place rather than clearing it.
      aCardAuthenticationData = aData.clone();
    }
  }

  /**
   * Set the additional security info.
   * 
   * @param aData the additional security info; ignored if null.
   * @throws CloneNotSupportedException
   */
  public void setAdditionalSecurityInfo(final byte[] aData)
          throws CloneNotSupportedException
  {
    // Clone the incoming byte array in case it's been reused
    if (null != aData)
    {
      aAdditionalSecurityInfo = aData.clone();
    }
  }

  /**
   * Add a card reader supported property to the various property data
   * structures.
   * <p>
   * This method requires that the list of card reader supported properties be
   * maintained in exactly the same order as passed in and that duplicates not
   * be permitted. It does this by maintaining a delimited list of properties
   * along with a hashtable containing each property as a key and the
   * corresponding value as the associated data.
   * 
   * @param strPropertyName
   * @param strPropertyValue
   */
  public void addCardProperty(final String strPropertyName,
          final String strPropertyValue)
  {
    // Checked before the put, so a repeated name updates its value but keeps its original position
    // and is not appended twice.
    boolean bPropertyAlreadyInList = cardPropertyMap.containsKey(strPropertyName);

    // Hashtable throws NullPointerException for a null name or value.
    cardPropertyMap.put(strPropertyName, strPropertyValue);

    if (!bPropertyAlreadyInList)
    {
      if (strCardPropertyList.length() != 0)
      {
        strCardPropertyList.append(INCRMSRModelLayerConst.STR_CARD_PROP_LIST_DELIM);
      }
      strCardPropertyList.append(strPropertyName);
    }
  }

  /**
   * Gives "" for a missing name, the same as a property stored with an empty value. Use
   * hasProperty to tell the two apart.
   */
  public String getProperty(final String strPropertyName)
  {
    String strReturnValue = "";

    if (cardPropertyMap.containsKey(strPropertyName))
    {
      strReturnValue = (String) cardPropertyMap.get(strPropertyName);
    }
    return strReturnValue;
  }

  public boolean hasProperty(final String strPropertyName)
  {
    return cardPropertyMap.containsKey(strPropertyName);
  }
}
