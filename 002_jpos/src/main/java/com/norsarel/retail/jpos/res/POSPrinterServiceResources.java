/*
 * Provides the POS printer service's message texts as a resource bundle, keyed by short ids
 * covering station support, paper and slip handling, rotation and sideways modes, images, bar and
 * QR codes, transactions and kiosk presenter faults. ListResourceBundle calls getContents when it
 * first needs its lookup table and loads every row into a map, so getString finds a text by exact,
 * case-sensitive key. The four keys that contain spaces, one starting with a lowercase letter,
 * must be requested exactly as written. A key found neither here nor in any parent bundle makes
 * getString throw MissingResourceException.
 */
package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/** 
 * This class provides the resource bundle for the service layer messages
 * relating to the NCRJPOSPOSPrinterService
 */
public class POSPrinterServiceResources extends ListResourceBundle
{
  // message ids
  // strings returned
  private final static Object[][] contents = {
      { "AlreadyRotated", "Only PTR_RP_NORMAL is valid while in rotated print mode." }, 
      { "BadConfiguration", "Configuration data was invalid or missing." }, 
      { "BadDualStation", "The dual station combination targeted by this request is not supported by this printer." }, 
      { "BadParameter", "One of the parameters contains an invalid value." }, 
      { "BufferOverflow", "The data is larger than the printer's buffer." }, 
      { "Busy", "The printer is busy and cannot process the request now." }, 
      { "ClearInProgress", "The request failed because a clear was in progress." },
      { "CommunicationFailure", "A problem occurred with the I/O connection to the printer." },
      { "CoverOpen", "One or more of the printer covers are open." },
      { "DeviceInErrorState", "The request could not be completed because the device is in an error state." },
      { "EmptyArray", "An array parameter was null or empty." },
      { "EmptyString", "A string parameter was null or emtpy." },
      { "FailedStationSelect", "The request failed because the requested print station could not be activated." },
      { "BadBarCodeData", "The request failed because the bar code string contained invalid data." },
      { "GeneralFailure", "The printer reported a generic failure." },
      { "Illegal", "An invalid parameter was used, or the requested operation is illegal at this time." },
      { "ImageLoadError", "There was a problem loading the image.  Be sure the image format is supported." },
      { "ImageNoPixels", "There was a problem accessing the pixel data for the image." },
      { "ImageScalingError", "There was a problem scaling the image." },
      { "ImageTooWide", "The image is too wide." },
      { "Invalid2STMode", "This two sided thermal request is only permitted inside a transaction." },
      { "InvalidImageFormat", "The image is in a format not supported by the device service." },
      { "InvalidResponse", "The request failed because an invalid response was received from the printer." },
      { "InvalidSlipAction", "The requested slip action is not valid in the present slip insertion/removal mode." },
      { "LowMemory", "The operation failed because the system is low on memory." },
      { "NoBarCodes", "Bar Code printing is not supported on the specified station." },
      { "NoExist", "The file name (or other specified value) does not exist." },
      { "NoGraphics", "Graphic printing is not supported on the specified station." },
      { "NoHardware", "The printer is either not attached, off or offline." },
      { "NoKnife", "The receipt station of this printer does not support cutting paper." },
      { "NoMarkFeed", "The receipt station of this printer does not support mark feeding." }, 
      { "NoRotation", "This operation is not allowed in rotated print mode." },
      { "NoSideways", "This operation is not allowed in sideways print mode." },
      { "NoSlipFlip", "The slip station of this printer does not support slip flipping." },
      { "NoStation", "The station targeted by this request is not present on this printer." },
      { "NoTones", "This printer does not support audible tones." },
      { "NotRotated", "PTR_RP_NORMAL invalid while not in rotated print mode." }, 
      { "PrinterFault", "The request failed due to a printer fault." }, 
      { "ReceiptEmpty", "The receipt station is out of paper." },   
      { "RotationNotSupported", "The rotation mode requested is not supported on the specified station." }, 
      { "SlipEmpty", "There is no form inserted in the slip station." },   
      { "SlipStillInserted", "A slip was still detected in the printer during EndInsertion processing." },
      { "ThreadCreationFailure", "The device was unable to create a required worker thread." },
      { "TransactionsNotSupported", "Transactions are not supported by this printer." }, 
      { "BlackMarkFailure", "There was a problem detecting black marks on the printer paper." },
      { "CabinetDoorOpen", "The cabinet door is open." }, 
      { "CannotEjectReceipt", "The attached printer cannot eject the receipt." }, 
      { "CannotAutoEjectReceipt", "The attached printer cannot auto-eject the receipt." }, 
      { "InvalidSensor", "The sensor is not supported by the attached printer." }, 
      { "NotAKioskPrinter", "The attached printer is not a kiosk printer." },
      { "PaperInPresenter", "There is paper in the presenter mechanism." },
      { "PresenterError", "A presenter failure occurred." },
      { "PresenterPaperJam", "There was a paper jam in the presenter." }, 
      { "PrintHeadFailure", "There was a print head failure." },
      { "ReceiptDropped", "A receipt was dropped." },
      { "Invalid Error Correction Level", "The QR code error correction level is not valid." },
      { "Invalid Barcode Data", "The QR code data is not valid." },
      { "Too Many Characters", "The data has too many characters for a QR code." },
      { "invalid PageModeStation", "Page mode is only for the receipt or the slip station." },
      };
  /** 
   * Overridden base class method: 
   * 
   * @return Object[][] the resource bundle key value pairs
   */
  public Object[][] getContents()
  {
    // Hands back the static array itself, not a copy. The bundle reads it to build its map, where
    // a duplicate key would keep the later row's text and a null key or value would throw
    // NullPointerException. Entry order decides only which duplicate wins, not how a lookup
    // resolves, and getKeys enumerates the map, so its order need not follow the rows. A new
    // message needs one two-element row whose value is a String, since getString casts the stored
    // value to String.
    return contents;
  }
}
