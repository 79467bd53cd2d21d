/*
 * Provides the messages shared across the device services as one resource bundle. They cover
 * general JavaPOS state and parameter errors, checkHealth results, and model layer attach,
 * property and termination failures. For each of fifteen device categories there is also a Desc
 * text naming the service and a Failed text for a model layer communication failure.
 * ListResourceBundle calls getContents when it first needs its table, copies every row into a map,
 * and then answers getString by exact, case-sensitive key. Every key here is distinct, so row
 * order affects no lookup, and a key missing here and from any parent bundle makes getString throw
 * MissingResourceException.
 */
package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/**
 * This class provides the resource bundle for the service layer messages
 */
public class ServiceResources extends ListResourceBundle {
    // message ids
    // strings returned
    private final static Object[][] contents = { { "BadConfigurationData", "Configuration data for this service is either invalid or missing." },
        { "BadDCVersion", "The JavaPOS Device Control must support at least specification level 1.2.0" },
        { "BadJCLEntry", "The specified device profile is not for the correct device category. " },
        { "BadMessage", "The message was not properly formatted." },
        { "Busy", "The current Device Service state does not allow this request." },
        { "Claimed", "An attempt was made to access a physical device that is claimed by another Device Control instance." },
        { "CommunicationsFailure", "Communication with the Model Layer has failed." },
        { "DSAlreadyOpen", "The Device Service is already opened. This indicates that the Device Control has a bug." },
        { "DiagTestFileParsingError", "Unable to parse the diagnostic test file for the attached model." },
        { "EmptyArray", "An array parameter was null or empty." },
        { "Enabled", "The DeviceEnabled property must be false before accessing this property or method." },
        { "Exists", "The file name (or other specified value) already exists." },
        { "ExternalCheckHealthFailed", "External checkHealth failed." },
        { "ExternalCheckHealthNotSupported", "External checkHealth is not supported by the attached model." },
        { "ExternalCheckHealthSuccessful", "External checkHealth was successful." },
        { "Failure",
            "The Device cannot perform the request procedure, even though the Physical Device is connected to the system, powered on and online." },
        { "Illegal", "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter was used." },
        { "InitializeFailed", "An error occurred during initialization of the Device Service" },
        { "InteractiveCheckHealthComplete", "Interactive checkHealth complete." },
        { "InternalCheckHealthFailed", "Internal checkHealth failed." },
        { "InternalCheckHealthNotSupported", "Internal checkHealth is not supported by the attached model." },
        { "InternalCheckHealthSuccessful", "Internal checkHealth was successful." }, { "InvalidCheckHealthLevel", "The specified checkHealth level is invalid." },
        { "InvalidMessageID", "The message ID was not valid." }, { "InvalidPropID", "The property ID was not valid." },
        { "InvalidPropValue", "The property value was not valid." },
        { "InvalidTimeout", "The timeout parameter may not be negative (except JPOS_FOREVER)." },
        { "ModelAttachFailed", "The model layer module could not be created or attached." },
        { "ModelGetPropertyFailed", "Failed to retrieve a property from the model layer." },
        { "ModelInitializeFailed", "The model layer module could not be successfully initialized." },
        { "ModelSetPropertyFailed", "Failed to store a property in the model layer." },
        { "ModelTerminationFailed", "The model layer module could not be successfully terminated." },
        { "NoDirectIOs", "This device does not support any DirectIO commands." },
        { "NoExist", "The file name (or other specified value) does not exist." },
        { "NoHardware", "The Physical Device is not connected to the system or is not powered on." },
        { "NoJCLEntry", "The JavaPOS JCL entry for the specified device profile could not be located." },
        { "NoModelName", "The configuration entry defining the model layer module is missing." },
        { "NoPowerNotification",
            "This device does not support power notification. Check the CapPowerReporting property before accessing this property." },
        { "NoService", "The Control cannot communicate with the Service, normally because of a setup or configuration error." },
        { "NotClaimed", "The claim method must be called successfully before accessing this property or method." },
        { "NotEnabled", "Cannot perform this operation while the Device is disabled." },
        { "NotIdle", "The device state must be idle before accessing this property or method." },
        { "NotOpen", "An attempt was made to access a closed JavaPOS Device." },
        { "NotSupported", "The requested property or method is not supported by this device." },
        { "NullEventCallbacks", "The JavaPOS Device Control did not specify a valid EventCallbacks reference." }, { "Offline", "The Physical Device is offline." },
        { "ReleaseFailed", "Exclusive access to the device could not be relinquished." },
        { "Timeout", "The Service timed out waiting for a response from the Physical Device." },
        { "BiometricsDesc", "NCR JavaPOS Biometrics Device Service" },
        { "CashDrawerDesc", "NCR JavaPOS CashDrawer Device Service" },
        { "CheckScannerDesc", "NCR JavaPOS Check Scanner Device Service" }, { "MICRDesc", "NCR JavaPOS MICR Device Service" },
        { "POSPrinterDesc", "NCR JavaPOS POSPrinter Device Service" }, { "HardTotalsDesc", "NCR JavaPOS HardTotals Device Service" },
        { "ScannerDesc", "NCR JavaPOS Scanner Device Service" }, { "ScaleDesc", "NCR JavaPOS Scale Device Service" },
        { "LineDisplayDesc", "NCR JavaPOS LineDisplay Device Service" }, { "MSRDesc", "NCR JavaPOS MSR Device Service" },
        { "KeylockDesc", "NCR JavaPOS Keylock Device Service" }, { "MotionSensorDesc", "NCR JavaPOS Motion Sensor Device Service" },
        { "ToneDesc", "NCR JavaPOS Tone Indicator Device Service" },
        { "SignatureCaptureDesc", "NCR JavaPOS Signature Capture Device Service" },
        { "ImageScannerDesc", "NCR JavaPOS ImageScanner Device Service" },
        { "BiometricsFailed", "Failed to communicate with Biometrics Model Layer" },
        { "CashDrawerFailed", "Failed to communicate with CashDrawer Model Layer" },
        { "CheckScannerFailed", "Failed to communicate with Check Scanner Model Layer" },
        { "MICRFailed", "Failed to communicate with MICR Model Layer" },
        { "POSPrinterFailed", "Failed to communicate with POSPrinter Model Layer" },
        { "HardTotalsFailed", "Failed to communicate with HardTotals Model Layer" },
        { "ScannerFailed", "Failed to communicate with Scanner Model Layer" },
        { "ScaleFailed", "Failed to communicate with Scale Model Layer" },
        { "LineDisplayFailed", "Failed to communicate with LineDisplay Model Layer" }, { "MSRFailed", "Failed to communicate with MSR Model Layer" },
        { "KeylockFailed", "Failed to communicate with Keylock Model Layer" },
        { "MotionSensorFailed", "Failed to communicate with Motion Sensor Model Layer" },
        { "ToneFailed", "Failed to communicate with Tone Indicator Model Layer" },
        { "SignatureCaptureFailed", "Failed to communicate with Signature Capture Model Layer" },
        { "ImageScannerFailed", "Failed to communicate with ImageScanner Model Layer" },
        { "ArrayTooSmall", "Array is too small for return data" }, };

    /**
     * Overridden base class method: 
     * 
     * @return Object[][] the resource bundle key value pairs
     */
    public Object[][] getContents() {
        // Returns the static table itself rather than a copy. Keeping the pattern when a device
        // category is added means adding both its Desc and its Failed row, as with
        // ImageScannerDesc and ImageScannerFailed. Each row needs a non-null key and a non-null
        // String value: a null makes the table build throw NullPointerException, and getString
        // casts the value to String. A key repeated later in the array would silently replace the
        // earlier text in the map.
        return contents;
    }
}
