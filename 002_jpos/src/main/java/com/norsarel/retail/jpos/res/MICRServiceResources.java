/*
 * Holds the MICR service's message texts, keyed by short ids, as a resource bundle. The base
 * bundle class calls getContents when it first needs its table and copies each key-value row into
 * a map. Lookups therefore go by exact, case-sensitive key, and row order has no effect. The keys
 * cover check presence and insertion, read failures, hardware faults and bad parameters.
 */
package com.norsarel.retail.jpos.res;

import java.util.ListResourceBundle;

/**
 * This class provides the resource bundle for the service layer messages
 * relating to the NCRJPOSMICRService
 */
public class MICRServiceResources extends ListResourceBundle {
	// message ids
	// strings returned
	private final static Object[][] contents = { { "Timeout", "The MICR operation timed out before completion." },
			{ "NoCheckPresent", "There is no check inserted in the device." },
			{ "CheckPresent", "There is a check inserted in the device." },
			{ "InvalidCheckAction",
					"The requested check action is not valid in the present check insertion/removal mode." },
			{ "UnknownCheckError", "An undetermined error occurred while handling the check." },
			{ "CommunicationFailure", "A problem occurred with the I/O connection to the MICR device." },
			{ "IllegalOperation",
					"An invalid parameter was used, or the requested operation is illegal at this time." },
			{ "BadConfiguration", "Configuration data was invalid or missing." },
			{ "GeneralFailure", "A general failure occurred during processing." },
			{ "DeviceOffline", "The MICR device is off or offline." },
			{ "LowMemory", "The operation failed because the system is low on memory." },
			{ "PrinterFault", "The request failed due to a printer fault." },
			{ "DeviceInErrorState",
					"The request could not be completed because the MICR device is in an error state." },
			{ "ThreadCreationFailure", "The MICR device was unable to create a required worker thread." },
			{ "NoHardware", "The device is either not attached, off or offline." },
			{ "NoMICRReader", "The attached printer does not have a MICR reader." },
			{ "EmptyArray", "An array parameter was null or empty." },
			{ "EmptyString", "A string parameter was null or emtpy." },
			{ "ReadBadData", "Invalid data was read fromt he check." },
			{ "ReadNoCheck", "No check was present during the read." },
			{ "ReadJam", "The check jammed during the read." }, { "ReadNoData", "No MICR data was read." },
			{ "ReadUnknownFailure", "The read failed for an unknown reason." }, {
					"CoverOpen",
					"The operation failed because at least one of the printer's covers was open." },
			{ "BadCheckDigit", "The transit number check digit was invalid." }, };

	/**
	 * A null key or value in any row would make the table build throw NullPointerException, and a
	 * repeated key would keep the later row's text.
	 */
	public Object[][] getContents() {
		// Returns the shared static array itself rather than a copy.
		return contents;
	}
}
