/*
 * Implements a JavaPOS ImageScanner device service on top of a shared exclusive-service base that
 * talks to a model layer. Most capability and setting properties go straight to numeric properties
 * 100–112 through getNumericProperty and setNumericProperty. Image properties are read from the
 * last image event handed to fireDataEvent. Session, ScanWatch and camera requests are sent as
 * tracked messages, and their status is turned into a JposException by
 * translateStatusAndThowException. Incoming device messages pass through
 * processDeviceSpecificMessage, which queues image and error events or stores byte payloads for
 * the request waiting on them; lock, oLock and oEELock guard this shared state.
 */
package com.norsarel.retail.jpos.services.imagescanner;

import com.norsarel.retail.diags.NCRDataCapClient;
import com.norsarel.retail.diags.NCRDataCapMaster;
import com.norsarel.retail.jpos.services.ANCRExclusiveService;
import com.norsarel.retail.jpos.services.JavaPOSDataEvent;
import com.norsarel.retail.jpos.services.JavaPOSErrorEvent;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import jpos.JposException;
import jpos.services.ImageScannerService113;

/**
 * Service for one exclusive-use image scanner, implementing the JavaPOS 1.13 ImageScanner service
 * interface.
 */
public class ImageScannerService extends ANCRExclusiveService implements
		ImageScannerService113 {

	private static final String DEVICE_CATEGORY = "ImageScanner";

	/**
	 * Class name written into every trace record from this service.
	 */
	protected String gsClassName = "ImageScannerService";

	/**
	 * Holds the message strings for the extended statuses 201–204 and the directIO errors; stays
	 * null if the bundle cannot be loaded.
	 */
	protected ResourceBundle imagescannerResources;

	/**
	 * Last image delivered by fireDataEvent. BitsPerPixel, FrameData, FrameType, ImageHeight,
	 * ImageLength, ImageType, ImageWidth and directIO 303 read from it; clearInputProperties and
	 * resetProperties at level 3 or higher set it back to null.
	 */
	private ImageScannerImageEvent currentImageEvent;

	/**
	 * Local copy of AutoDisable; setAutoDisable also pushes it to the event manager, and
	 * resetProperties at level 3 or higher clears it.
	 */
	private boolean bAutoDisable;

	/**
	 * Guards nMsgID, which the message thread writes in processDeviceSpecificMessage and
	 * getCameraSetupInfo reads.
	 */
	protected Object oLock;

	/**
	 * Id of the last byte-array response message; 0 until the first message 113 arrives. Only the
	 * 113 handler writes it, so once such a message has been seen the value stays 113.
	 */
	protected int nMsgID;

	/**
	 * Byte count read by handleMetaData, and the number of bytes directIO 601 copies to the
	 * caller.
	 */
	protected int nMetaDataLentgh;

	/**
	 * Metadata bytes stored by handleMetaData; directIO 601 sets it to null before each request,
	 * so a non-null value afterwards was stored during that request.
	 */
	protected byte[] byteResponseMetadata;

	/**
	 * Payload of the last message 113; null when that message carried a length of 0 or less.
	 */
	protected byte[] byteArrayResponse;

	/**
	 * Serializes building and queueing image events, building error events, and firing error
	 * events, so an image cannot be queued partway through an error pair.
	 */
	protected Object oEELock;

	/**
	 * Trace client; it is assigned only in initializeService, so that method must run before any
	 * call that traces.
	 */
	protected NCRDataCapClient dcClient;

	/**
	 * Reads the description from the base resources, then loads this service's own bundle for the
	 * default locale.
	 */
	public ImageScannerService() {
		sDeviceServiceDescription = strResources
				.getString("ImageScannerDesc");
		// JavaPOS version encoding major*1000000 + minor*1000 + build, here 1.13.0.
		nDeviceServiceVersion = 1013000;

		byteResponseMetadata = null;
		byteArrayResponse = null;
		oLock = new Object();
		nMsgID = 0;

		oEELock = new Object();
		try {
			imagescannerResources = ResourceBundle
					.getBundle(
							"com.norsarel.retail.jpos.res.ImageScannerServiceResources",
							Locale.getDefault());
		} catch (MissingResourceException e) {
			dcClient
					.trace(
							12,
							1,
							gsClassName,
							"ImageScannerService",
							(short) 0,
							false,
							"MissingResourceException exception: Failed to load com.norsarel.retail.jpos.res.ImageScannerServiceResources");
		}
	}

	/**
	 * Same pattern as each capability getter below: checkEntry(1) runs first, then the numeric
	 * property is read and any non-zero value counts as true. AIM uses property 100.
	 */
	public boolean getCapAim() throws JposException {
		checkEntry(1);

		boolean value = getNumericProperty((short) 100) != 0;

		dcClient.trace(1, 1,
				gsClassName, "getCapAim", (short) 0, false, "value = "
						+ (value ? "True" : "False"));

		return value;
	}

	/**
	 * DecodeData uses property 101.
	 */
	public boolean getCapDecodeData() throws JposException {
		checkEntry(1);

		boolean value = getNumericProperty((short) 101) != 0;

		dcClient.trace(1, 1,
				gsClassName, "getCapDecodeData", (short) 0, false, "value = "
						+ (value ? "True" : "False"));

		return value;
	}

	/**
	 * HostTriggered uses property 102.
	 */
	public boolean getCapHostTriggered() throws JposException {
		checkEntry(1);

		boolean value = getNumericProperty((short) 102) != 0;

		dcClient.trace(1, 1,
				gsClassName, "getCapHostTriggered", (short) 0, false,
				"value = " + (value ? "True" : "False"));

		return value;
	}

	/**
	 * Illuminate uses property 103.
	 */
	public boolean getCapIlluminate() throws JposException {
		checkEntry(1);

		boolean value = getNumericProperty((short) 103) != 0;

		dcClient.trace(1, 1,
				gsClassName, "getCapIlluminate", (short) 0, false, "value = "
						+ (value ? "True" : "False"));

		return value;
	}

	/**
	 * ImageData uses property 106; the ids here do not follow the order of the getters.
	 */
	public boolean getCapImageData() throws JposException {
		checkEntry(1);

		boolean value = getNumericProperty((short) 106) != 0;

		dcClient.trace(1, 1,
				gsClassName, "getCapImageData", (short) 0, false, "value = "
						+ (value ? "True" : "False"));

		return value;
	}

	/**
	 * ImageQuality capability uses property 104.
	 */
	public boolean getCapImageQuality() throws JposException {
		checkEntry(1);

		boolean value = getNumericProperty((short) 104) != 0;

		dcClient.trace(1, 1,
				gsClassName, "getCapImageQuality", (short) 0, false, "value = "
						+ (value ? "True" : "False"));

		return value;
	}

	/**
	 * VideoData uses property 105.
	 */
	public boolean getCapVideoData() throws JposException {
		checkEntry(1);

		boolean value = getNumericProperty((short) 105) != 0;

		dcClient.trace(1, 1,
				gsClassName, "getCapVideoData", (short) 0, false, "value = "
						+ (value ? "True" : "False"));

		return value;
	}

	/**
	 * AimMode is read and written through the same property 107.
	 */
	public boolean getAimMode() throws JposException {
		checkEntry(1);

		boolean value = getNumericProperty((short) 107) != 0;

		dcClient.trace(1, 1,
				gsClassName, "getAimMode", (short) 0, false, "value = "
						+ (value ? "True" : "False"));

		return value;
	}

	public void setAimMode(boolean aimMode) throws JposException {
		checkEntry(1);

		dcClient
				.trace(1, 1,
						gsClassName, "setAimMode", (short) 0, false,
						"Setting AimMode to = "
								+ (aimMode ? "True" : "False"));

		// The boolean is stored as 1 or 0.
		setNumericProperty((short) 107, aimMode ? 1 : 0);
	}

	/**
	 * Returns 0 when no image has been delivered or the image was cleared.
	 */
	public int getBitsPerPixel() throws JposException {
		checkEntry(1);

		int value = 0;
		if (currentImageEvent != null) {
			value = currentImageEvent.getBitsPerPixel();
		}

		dcClient.trace(1, 1,
				gsClassName, "getBitsPerPixel", (short) 0, false, "value = "
						+ value);

		return value;
	}

	/**
	 * Returns an empty array instead of null when there is no current image. The trace converts
	 * the bytes to text with the platform default charset.
	 */
	public byte[] getFrameData() throws JposException {
		checkEntry(1);

		byte[] value;

		if (currentImageEvent != null) {
			value = currentImageEvent.getFrameData();
		} else {
			value = new byte[0];
		}
		dcClient.trace(1, 1,
				gsClassName, "getFrameData", (short) 0, false, "value = "
						+ new String(value));

		return value;
	}

	public int getFrameType() throws JposException {
		checkEntry(1);

		int value = 0;
		if (currentImageEvent != null) {
			value = currentImageEvent.getFrameType();
		}

		dcClient.trace(1, 1,
				gsClassName, "getFrameType", (short) 0, false, "value = "
						+ value);

		return value;
	}

	/**
	 * IlluminateMode is read and written through the same property 108.
	 */
	public boolean getIlluminateMode() throws JposException {
		checkEntry(1);

		boolean value = getNumericProperty((short) 108) != 0;

		dcClient.trace(1, 1,
				gsClassName, "getIlluminateMode", (short) 0, false, "value = "
						+ (value ? "True" : "False"));

		return value;
	}

	public void setIlluminateMode(boolean illuminateMode) throws JposException {
		checkEntry(1);

		dcClient.trace(1, 1,
				gsClassName, "setIlluminateMode", (short) 0, false,
				"Setting IlluminateMode to "
						+ (illuminateMode ? "True" : "False"));

		setNumericProperty((short) 108,
				illuminateMode ? 1 : 0);
	}

	public int getImageHeight() throws JposException {
		checkEntry(1);

		int value = 0;
		if (currentImageEvent != null) {
			value = currentImageEvent.getImageHeight();
		}

		dcClient.trace(1, 1,
				gsClassName, "getImageHeight", (short) 0, false, "value = "
						+ value);

		return value;
	}

	public int getImageLength() throws JposException {
		checkEntry(1);

		int value = 0;
		if (currentImageEvent != null) {
			value = currentImageEvent.getImageLength();
		}

		dcClient.trace(1, 1,
				gsClassName, "getImageLength", (short) 0, false, "value = "
						+ value);

		return value;
	}

	/**
	 * ImageMode is stored in property 109.
	 */
	public int getImageMode() throws JposException {
		checkEntry(1);

		int value = getNumericProperty((short) 109);

		dcClient.trace(512,
				1, gsClassName, "getImageMode",
				(short) 0, false, "value = " + value);

		return value;
	}

	public void setImageMode(int imageMode) throws JposException {
		checkEntry(1);

		String strMethod = "setImageMode";
		// Accepts 1 through 6 and also 255. For example, 0 or 7 are rejected with error 106, while
		// 255 is passed on unchanged.
		if ((imageMode > 6 || imageMode < 1) && imageMode != 255) {
			dcClient.trace(9,
					1, gsClassName, strMethod,
					(short) 0, false,
					"Illegal input value received,value=" + imageMode
							+ ", throwing JPOS_E_ILLEGAL exception");
			throw new JposException(106,
					strResources.getString("Illegal"));

		}
		dcClient.trace(1, 1,
				gsClassName, strMethod, (short) 0, false,
				"Setting ImageMode to " + imageMode);

		setNumericProperty((short) 109, imageMode);
	}

	/**
	 * ImageQuality setting is stored in property 110.
	 */
	public int getImageQuality() throws JposException {
		checkEntry(1);

		int value = getNumericProperty((short) 110);

		dcClient.trace(1, 1,
				gsClassName, "getImageQuality", (short) 0, false, "value = "
						+ value);

		return value;
	}

	public void setImageQuality(int imageQuality) throws JposException {
		checkEntry(1);

		String strMethod = "setImageQuality";
		// Only 1, 2 or 3 pass; any other value is rejected with error 106 before the property is
		// written.
		if (imageQuality > 3 || imageQuality < 1) {
			dcClient.trace(9,
					1, gsClassName, strMethod,
					(short) 0, false,
					"Illegal input value received,value=" + imageQuality
							+ ",throwing JPOS_E_ILLEGAL exception");
			throw new JposException(106,
					strResources.getString("Illegal"));
		}

		dcClient.trace(1, 1,
				gsClassName, strMethod, (short) 0, false,
				"Setting ImageQuality to " + imageQuality);

		setNumericProperty((short) 110, imageQuality);
	}

	/**
	 * Image types outside 1–5 are reported as 0. For example, type 21 gives 0 here, although
	 * directIO 303 reports 21 as it is.
	 */
	public int getImageType() throws JposException {
		checkEntry(1);

		int value = 0;
		if (currentImageEvent != null) {
			value = currentImageEvent.getImageType();

			if ((value < 1) || (value > 5)) {
				// Return 0, if not a known image type.
				value = 0;
			}
		}

		dcClient.trace(1, 1,
				gsClassName, "getImageType", (short) 0, false, "value = "
						+ value);

		return value;
	}

	public int getImageWidth() throws JposException {
		checkEntry(1);

		int value = 0;
		if (currentImageEvent != null) {
			value = currentImageEvent.getImageWidth();
		}

		dcClient.trace(1, 1,
				gsClassName, "getImageWidth", (short) 0, false, "value = "
						+ value);

		return value;
	}

	/**
	 * VideoCount is stored in property 111; the setter checks no range.
	 */
	public int getVideoCount() throws JposException {
		checkEntry(1);

		int value = getNumericProperty((short) 111);

		dcClient.trace(1, 1,
				gsClassName, "getVideoCount", (short) 0, false, "value = "
						+ value);

		return value;
	}

	public void setVideoCount(int videoCount) throws JposException {
		checkEntry(1);

		dcClient.trace(1, 1,
				gsClassName, "setVideoCount", (short) 0, false,
				"Setting VideoCount to " + videoCount);

		setNumericProperty((short) 111, videoCount);
	}

	/**
	 * VideoRate is stored in property 112; the setter checks no range.
	 */
	public int getVideoRate() throws JposException {
		checkEntry(1);

		int value = getNumericProperty((short) 112);

		dcClient.trace(512,
				1, gsClassName, "getVideoRate",
				(short) 0, false, "value = " + value);

		return value;
	}

	public void setVideoRate(int videoRate) throws JposException {
		checkEntry(1);

		dcClient.trace(1, 1,
				gsClassName, "setVideoRate", (short) 0, false,
				"Setting VideoRate to " + videoRate);

		setNumericProperty((short) 112, videoRate);

	}

	public boolean getAutoDisable() throws JposException {
		checkEntry(1);

		dcClient.trace(256,
				1, gsClassName, "getAutoDisable",
				(short) 0, false, "value = "
						+ (bAutoDisable ? "True" : "False"));

		return bAutoDisable;
	}

	/**
	 * The field and the event manager's setting are both updated, so the getter and the event
	 * delivery agree.
	 */
	public void setAutoDisable(boolean fAutoDisable) throws JposException {
		checkEntry(1);

		dcClient.trace(256,
				1, gsClassName, "setAutoDisable",
				(short) 0, false, "Setting AutoDisable to "
						+ (fAutoDisable ? "True" : "False"));

		bAutoDisable = fAutoDisable;
		eventManager.setServiceAutoDisable(fAutoDisable);
	}

	/**
	 * DataEventEnabled and DataCount are not stored here; they come from the event manager.
	 */
	public boolean getDataEventEnabled() throws JposException {
		checkEntry(1);

		return eventManager.areDataEventsEnabled();

	}

	public void setDataEventEnabled(boolean enabledFlag) throws JposException {
		checkEntry(1);

		dcClient.trace(1, 1,
				gsClassName, "setDataEventEnabled", (short) 0, false,
				"Setting DataEventEnabled to "
						+ (enabledFlag ? "True" : "False"));

		eventManager.setDataEventsEnabled(enabledFlag);
	}

	public int getDataCount() throws JposException {
		checkEntry(1);

		return eventManager.getNumberOfQueuedDataEvents();

	}

	/**
	 * Sends command 100 under lock and throws unless the device returns status 0. It uses the same
	 * request pattern as stopSession and the ScanWatch and camera helpers: a short command id,
	 * then the tracker's request id, then any arguments.
	 */
	public void startSession() throws JposException {
		String strMethod = "startSession";
		dcClient.trace(256,
				1, gsClassName, strMethod,
				(short) 0, false, "");
		checkEntry(7);
		synchronized (lock) {
			// Starts at 111, so a missing model handler is reported as a failure rather than as
			// success.
			int nRC = 111;

			if (modelHandler != null) {

				// The tracker's request id travels in the message; handleResponse later uses it to
				// find this tracker and hand it the status.
				NCRByteBuffer buf = new NCRByteBuffer(6);
				// Create and register a tracker for this request
				NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(
						modelProxy.getNextRequestID());

				buf.addShortInteger((short) 100);
				buf.addInteger(tracker.getRequestID());
				try {
					modelProxy.transmitMessage(modelHandler, buf, tracker,
							false);
					nRC = tracker.getResponse();
				} catch (NCRSDException e) {
					/* Trace error */
					dcClient
							.trace(
									520,
									1,
									gsClassName,
									strMethod,
									(short) 0,
									false,
									strResources
											.getString("CommunicationsFailure")
											+ ",throwing JPOS_E_FAILURE exception.");
					// Communication errors become a 111 failure, with the cause attached.
					throw new JposException(111,
							strResources.getString("CommunicationsFailure"), e);
				}
			}
			// A status of 0 returns quietly; any other status ends in a JposException.
			translateStatusAndThowException(nRC);
		}
		dcClient.trace(512, 1,
				gsClassName, strMethod, (short) 0, false, "");
	}

	/**
	 * Same request shape as startSession, with command 101.
	 */
	public void stopSession() throws JposException {
		String strMethod = "stopSession";
		dcClient.trace(256,
				1, gsClassName, strMethod,
				(short) 0, false, "");
		checkEntry(7);

		synchronized (lock) {
			int nRC = 111;

			if (modelHandler != null) {

				NCRByteBuffer buf = new NCRByteBuffer(6);
				// Create and register a tracker for this request
				NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(
						modelProxy.getNextRequestID());

				buf.addShortInteger((short) 101);
				buf.addInteger(tracker.getRequestID());
				try {
					modelProxy.transmitMessage(modelHandler, buf, tracker,
							false);
					nRC = tracker.getResponse();
				} catch (NCRSDException e) {
					/* Trace error */
					dcClient
							.trace(
									520,
									1,
									gsClassName,
									strMethod,
									(short) 0,
									false,
									strResources
											.getString("CommunicationsFailure")
											+ ",throwing JPOS_E_FAILURE exception.");
					throw new JposException(111,
							strResources.getString("CommunicationsFailure"), e);
				}
			}
			translateStatusAndThowException(nRC);
		}
		dcClient.trace(512, 1,
				gsClassName, strMethod, (short) 0, false, "");
	}

	/**
	 * Drops all queued data events and sets nState to 2; checkEntry(3) runs first.
	 */
	public void clearInput() throws JposException {
		checkEntry(3);
		dcClient.trace(1, 1,
				gsClassName, "clearInput", (short) 0, false, "");

		eventManager.removeDataEvents();
		nState = 2;

	}

	/**
	 * Clears the current image under lock, so the image property getters return their defaults (0
	 * or an empty array).
	 */
	public void clearInputProperties() throws JposException {
		checkEntry(3);
		dcClient.trace(1, 1,
				gsClassName, "clearInputPrperties", (short) 0, false, "");
		synchronized (lock) {
			currentImageEvent = null;
		}
	}

	/**
	 * The payload is cast to ImageScannerImageEvent, which is what handleImageEvent queues. It is
	 * stored before super.fireDataEvent, so property getters called during delivery already return
	 * this image's values.
	 */
	public void fireDataEvent(JavaPOSDataEvent dde) {
		ImageScannerImageEvent imageEvent = (ImageScannerImageEvent) dde
				.getAssociatedData();
		currentImageEvent = imageEvent;
		super.fireDataEvent(dde);
		dcClient.trace(1, 1,
				gsClassName, "fireDataEvent", (short) 0, false, "frameData = "
						+ new String(imageEvent.getFrameData()));
	}

	/**
	 * Fires each error event under oEELock. The first event of a pair from handleErrorEvent has
	 * locus 3 and response 13, and for it the queued data and nState are kept. Every other error
	 * event clears the data queue and sets nState to 2 once the listener returns.
	 */
	public void fireErrorEvent(JavaPOSErrorEvent ee) {
		dcClient.trace(1, 1,
				gsClassName, "fireErrorEvent", (short) 0, false, "status = "
						+ ee.getErrorCode());
		// only fire one error event at a time
		synchronized (oEELock) {
			super.fireErrorEvent(ee);
			// The locus and response are checked after super.fireErrorEvent has returned.
			if ((ee.getErrorLocus() == 3)
					&& (ee.getErrorResponse() == 13)) {
				// Input can continue: keep the queued data and the state
				return;
			}
			eventManager.removeDataEvents();
			nState = 2;
		}
	}

	public String getDeviceCategory() {
		return DEVICE_CATEGORY;
	}

	protected byte getDeviceSpecificProtocolMajorVersion() {
		return 1;
	}

	protected byte getDeviceSpecificProtocolMinorVersion() {
		return 1;
	}

	protected String getModelLayerInterface() {
		return "ANCRImageScannerModel";
	}

	/**
	 * Levels below 3 only reset what the base resets; from level 3 up, the current image and
	 * AutoDisable are cleared as well.
	 */
	protected synchronized void resetProperties(int iLevel) {
		super.resetProperties(iLevel);

		if (iLevel >= 3) {
			currentImageEvent = null;
			bAutoDisable = false;
		}
	}

	/**
	 * Status 0 returns. Statuses 201–204 become error 111, with the status as the extended code
	 * and a message from imagescannerResources. For example, 203 throws JposException(111, 203,
	 * RefreshingMetadata text). Any other status goes to the base translation, and if that
	 * returns, the throw at the end raises the status itself with extended code 0 and an empty
	 * message.
	 */
	protected void translateStatusAndThowException(int nRC)
			throws JposException {
		int nRCExt = 0;
		// Defaults to the incoming status, so the default branch's fall-through throw reports nRC
		// unchanged.
		int nPriorErrCode = nRC;
		String errString = "";

		String strMethod = "translateStatusAndThowException";
		if (nRC == 0) {
			return;
		}

		// Translate specific errors not in JPOS spec
		switch (nRC) {
		case 201:

			nPriorErrCode = 111;
			nRCExt = 201;

			errString = imagescannerResources
					.getString("InvalidUVCControlID");
			break;

		case 202:
			nPriorErrCode = 111;
			nRCExt = 202;

			errString = imagescannerResources.getString("NoMetaData");
			break;
		case 203:
			nPriorErrCode = 111;
			nRCExt = 203;

			errString = imagescannerResources.getString("RefreshingMetadata");
			break;

		case 204:
			nPriorErrCode = 111;
			nRCExt = 204;

			errString = imagescannerResources
					.getString("ScanwatchNotLicensed");
			break;
		default:
			// Take the base behavior for other specific errors
			dcClient.trace(1,
					1, gsClassName, strMethod,
					(short) 0, false,
					"Calling base class's' translateStatusAndThowException"
							+ " call with " + nRC + " value.");
			super.translateStatusAndThowException(nRC);
			break;
		}
		dcClient.trace(1, 1,
				gsClassName, strMethod, (short) 0, false, "nRC = "
						+ nPriorErrCode + " nRCExt = " + nRCExt
						+ " errString = " + errString);
		throw new JposException(nPriorErrCode, nRCExt, errString);
	}

	/**
	 * Dispatches vendor commands. Command 300 takes its sub-command from anData[0] (600–604); 301
	 * sets the active camera (0–3); 302 sets the ScanWatch image type (0–1); 303 reports the
	 * current image type. Unknown commands and out-of-range values end in error 106.
	 */
	public void directIO(int command, int[] anData, Object objData)
			throws JposException {

		checkEntry(1);

		boolean fUnknownCommand = false;
		// Every branch that does not throw sets nRC, so this starting value is used only when the
		// switch sets no status.
		int nRC = 106;
		String strMethod = "directIO";
		dcClient.trace(256, 1,
				gsClassName, strMethod, (short) 0, false, "command = "
						+ command);

		switch (command) {
		case 300:
			// Guarantees that anData[0] exists before it is read as the sub-command.
			validateIntArray(anData);

			switch (anData[0]) {
			case 600:
				nRC = initScanWatch();

				break;

			case 601:
				// The caller's buffer must be a byte array. anData[0] is set to 0 first, so a
				// failed request reports length 0.
				if (objData instanceof byte[]) {
					anData[0] = 0;
					byteResponseMetadata = null;

					nRC = getScanWatchMetaData();
					if ((nRC == 0)
							&& (byteResponseMetadata != null)) {
						// The required length is written before the copy, so a caller whose buffer
						// is too small gets error 106/205 and can read the needed size from
						// anData[0]. Example: 512 bytes of metadata and a 256-byte buffer give
						// anData[0] = 512 and the exception.
						anData[0] = nMetaDataLentgh;
						try {
							System.arraycopy(byteResponseMetadata, 0,
									objData, 0, nMetaDataLentgh);

						} catch (IndexOutOfBoundsException e) {
							dcClient
									.trace(
											520,
											1,
											gsClassName,
											strMethod,
											(short) 0,
											false,
											imagescannerResources
													.getString("ArrayTooSmall")
													+ ",required byte array size ="
													+ anData[0]);
							throw new JposException(
									106,
									205,
									imagescannerResources
											.getString("ArrayTooSmall"));
						} catch (Exception ex) {
							dcClient
									.trace(
											520,
											1,
											gsClassName,
											strMethod,
											(short) 0,
											false,
											"exception caught while copying response "
													+ "throwing JPOS_E_FAILURE exception.");
							throw new JposException(111);
						}
					} else {
						dcClient
								.trace(
										520,
										1,
										gsClassName,
										strMethod,
										(short) 0,
										false,
										"byteResponseMetadata response is empty, throwing JPOS_E_FAILURE exception.");
						// No metadata after a successful request is reported as failure 111.
						translateStatusAndThowException(111);
					}
				} else {
					dcClient
							.trace(
									9,
									1,
									gsClassName,
									strMethod,
									(short) 0,
									false,
									imagescannerResources
											.getString("InvalidObjectType")
											+ ", throwing JPOS_E_ILLEGAL exception");
					throw new JposException(106,
							imagescannerResources
									.getString("InvalidObjectType"));
				}
				break;

			case 602:
				nRC = resetScanWatchMetadataStatus();
				break;

			case 603:
				nRC = isScanwatchLicensed();
				break;

			case 604:
				nRC = getCameraSetupInfo(objData, anData);
				break;

			default:
				fUnknownCommand = true;
				break;
			}
			break;

		case 301:
			validateIntArray(anData);

			// A camera number outside 0–3 is treated like an unknown command, so error 106 is
			// thrown.
			if (anData[0] < 0 || anData[0] > 3) {
				fUnknownCommand = true;
				break;
			}

			nRC = setActiveCameraNumber(anData[0]);
			break;

		case 302:
			validateIntArray(anData);

			// Only 0 or 1 is accepted as the ScanWatch image type.
			if (anData[0] < 0 || anData[0] > 1) {
				fUnknownCommand = true;
				break;
			}

			nRC = setScanWatchImageType(anData[0]);
			break;

		case 303:
			validateIntArray(anData);

			if (currentImageEvent != null) {
				nRC = 0;

				int nCurrentImageType = currentImageEvent.getImageType();

				// Unlike getImageType, type 21 is passed through here; other unknown types become
				// 0.
				if ((nCurrentImageType >= 1 && nCurrentImageType <= 5)
						|| nCurrentImageType == 21) {

					// Return value only if it is a known ImageType
					anData[0] = nCurrentImageType;
				} else {
					anData[0] = 0;
				}
			} else {
				// Without a delivered image, this sub-command fails with 111 instead of returning
				// 0.
				dcClient
						.trace(
								520,
								1,
								gsClassName,
								strMethod,
								(short) 0,
								false,
								"Image event not yet received."
										+ "Throwing JPOS_E_FAILURE exception.");
				throw new JposException(111,
						"Image event not yet received.");
			}
			break;

		default:
			fUnknownCommand = true;
			break;
		}
		if (fUnknownCommand) {
			dcClient
					.trace(
							9,
							1,
							gsClassName,
							strMethod,
							(short) 0,
							false,
							"Invalid command number - " + "throwing"
									+ " JPOS_E_ILLEGAL exception.");
			throw new JposException(106,
					strResources.getString("Illegal"));

		}
		// The helpers already throw on a non-zero status, so this line normally sees 0 and
		// returns.
		translateStatusAndThowException(nRC);
		dcClient.trace(512, 1,
				gsClassName, strMethod, (short) 0, false, "");
	}

	/**
	 * Sends command 108. Like the other helpers below, it calls checkEntry(7) and translates the
	 * status under lock, so it returns only when the status is 0.
	 */
	protected int initScanWatch() throws JposException {
		String strMethod = "initScanWatch";
		dcClient.trace(256, 1,
				gsClassName, strMethod, (short) 0, false, "");

		checkEntry(7);
		int nRC = 111;
		synchronized (lock) {

			if (modelHandler != null) {

				NCRByteBuffer buf = new NCRByteBuffer(6);
				// Create and register a tracker for this request
				NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(
						modelProxy.getNextRequestID());
				buf.addShortInteger((short) 108);
				buf.addInteger(tracker.getRequestID());
				try {
					modelProxy.transmitMessage(modelHandler, buf, tracker,
							false);
					nRC = tracker.getResponse();
				} catch (NCRSDException e) {
					// Trace error
					dcClient
							.trace(
									520,
									1,
									gsClassName,
									strMethod,
									(short) 0,
									false,
									strResources
											.getString("CommunicationsFailure")
											+ ",throwing JPOS_E_FAILURE exception.");
					throw new JposException(111,
							strResources.getString("CommunicationsFailure"), e);
				}
			}
			translateStatusAndThowException(nRC);
		}
		dcClient.trace(512, 1,
				gsClassName, strMethod, (short) 0, false, "nRC = " + nRC);

		return nRC;
	}

	/**
	 * Sends command 109 and returns only the status. The metadata bytes are stored separately by
	 * handleMetaData when message 104 arrives.
	 */
	protected int getScanWatchMetaData() throws JposException {
		String strMethod = "getScanWatchMetaData";
		dcClient.trace(256, 1,
				gsClassName, strMethod, (short) 0, false, "");

		checkEntry(7);
		int nRC = 111;
		synchronized (lock) {

			if (modelHandler != null) {

				NCRByteBuffer buf = new NCRByteBuffer(6);
				// Create and register a tracker for this request
				NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(
						modelProxy.getNextRequestID());
				buf.addShortInteger((short) 109);
				buf.addInteger(tracker.getRequestID());
				try {
					modelProxy.transmitMessage(modelHandler, buf, tracker,
							false);
					nRC = tracker.getResponse();
				} catch (NCRSDException e) {
					// Trace error
					dcClient
							.trace(
									520,
									1,
									gsClassName,
									strMethod,
									(short) 0,
									false,
									strResources
											.getString("CommunicationsFailure")
											+ ",throwing JPOS_E_FAILURE exception.");
					throw new JposException(111,
							strResources.getString("CommunicationsFailure"), e);
				}
			}
			translateStatusAndThowException(nRC);
		}
		dcClient.trace(512, 1,
				gsClassName, strMethod, (short) 0, false, "nRC = " + nRC);

		return nRC;
	}

	/**
	 * Sends command 110 to reset the ScanWatch metadata status.
	 */
	protected int resetScanWatchMetadataStatus() throws JposException {
		String strMethod = "resetScanWatchMetadataStatus";
		dcClient.trace(256, 1,
				gsClassName, strMethod, (short) 0, false, "");

		checkEntry(7);
		int nRC = 111;
		synchronized (lock) {

			if (modelHandler != null) {

				NCRByteBuffer buf = new NCRByteBuffer(6);
				// Create and register a tracker for this request
				NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(
						modelProxy.getNextRequestID());
				buf.addShortInteger((short) 110);
				buf.addInteger(tracker.getRequestID());
				try {
					modelProxy.transmitMessage(modelHandler, buf, tracker,
							false);
					nRC = tracker.getResponse();
				} catch (NCRSDException e) {
					// Trace error
					dcClient
							.trace(
									520,
									1,
									gsClassName,
									strMethod,
									(short) 0,
									false,
									strResources
											.getString("CommunicationsFailure")
											+ ",throwing JPOS_E_FAILURE exception.");
					throw new JposException(111,
							strResources.getString("CommunicationsFailure"), e);
				}
			}
			translateStatusAndThowException(nRC);
		}
		dcClient.trace(512, 1,
				gsClassName, strMethod, (short) 0, false, "nRC = " + nRC);

		return nRC;
	}

	/**
	 * Sends command 111; a status of 204 turns into the extended ScanwatchNotLicensed error.
	 */
	protected int isScanwatchLicensed() throws JposException {
		String strMethod = "isScanwatchLicensed";
		dcClient.trace(256, 1,
				gsClassName, strMethod, (short) 0, false, "");

		checkEntry(7);
		int nRC = 111;
		synchronized (lock) {

			if (modelHandler != null) {

				NCRByteBuffer buf = new NCRByteBuffer(6);
				// Create and register a tracker for this request
				NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(
						modelProxy.getNextRequestID());
				buf.addShortInteger((short) 111);
				buf.addInteger(tracker.getRequestID());
				try {
					modelProxy.transmitMessage(modelHandler, buf, tracker,
							false);
					nRC = tracker.getResponse();
				} catch (NCRSDException e) {
					// Trace error
					dcClient
							.trace(
									520,
									1,
									gsClassName,
									strMethod,
									(short) 0,
									false,
									strResources
											.getString("CommunicationsFailure")
											+ ",throwing JPOS_E_FAILURE exception.");
					throw new JposException(111,
							strResources.getString("CommunicationsFailure"), e);
				}
			}
			translateStatusAndThowException(nRC);
		}
		dcClient.trace(512, 1,
				gsClassName, strMethod, (short) 0, false, "nRC = " + nRC);

		return nRC;
	}

	/**
	 * Sends command 105 with the camera number appended after the request id; directIO has already
	 * limited it to 0–3.
	 */
	protected int setActiveCameraNumber(int camNum) throws JposException {
		String strMethod = "setActiveCameraNumber";
		dcClient.trace(256, 1,
				gsClassName, strMethod, (short) 0, false, "camNum = " + camNum);

		checkEntry(7);
		int nRC = 111;
		synchronized (lock) {

			if (modelHandler != null) {

				NCRByteBuffer buf = new NCRByteBuffer(6);
				// Create and register a tracker for this request
				NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(
						modelProxy.getNextRequestID());
				buf.addShortInteger((short) 105);
				buf.addInteger(tracker.getRequestID());
				buf.addInteger(camNum);
				try {
					modelProxy.transmitMessage(modelHandler, buf, tracker,
							false);
					nRC = tracker.getResponse();
				} catch (NCRSDException e) {
					// Trace error
					dcClient
							.trace(
									520,
									1,
									gsClassName,
									strMethod,
									(short) 0,
									false,
									strResources
											.getString("CommunicationsFailure")
											+ ",throwing JPOS_E_FAILURE exception.");
					throw new JposException(111,
							strResources.getString("CommunicationsFailure"), e);
				}
			}
			translateStatusAndThowException(nRC);
		}
		dcClient.trace(512, 1,
				gsClassName, strMethod, (short) 0, false, "nRC = " + nRC);

		return nRC;
	}

	/**
	 * Sends command 106 with the image type appended after the request id.
	 */
	protected int setScanWatchImageType(int imgType) throws JposException {
		String strMethod = "setScanWatchImageType";
		dcClient.trace(256, 1,
				gsClassName, strMethod, (short) 0, false, "imgType = "
						+ imgType);

		checkEntry(7);
		int nRC = 111;
		synchronized (lock) {
			if (modelHandler != null) {

				NCRByteBuffer buf = new NCRByteBuffer(6);
				// Create and register a tracker for this request
				NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(
						modelProxy.getNextRequestID());
				buf.addShortInteger((short) 106);
				buf.addInteger(tracker.getRequestID());
				buf.addInteger(imgType);
				try {
					modelProxy.transmitMessage(modelHandler, buf, tracker,
							false);
					nRC = tracker.getResponse();
				} catch (NCRSDException e) {
					// Trace error
					dcClient
							.trace(
									520,
									1,
									gsClassName,
									strMethod,
									(short) 0,
									false,
									strResources
											.getString("CommunicationsFailure")
											+ ",throwing JPOS_E_FAILURE exception.");
					throw new JposException(111,
							strResources.getString("CommunicationsFailure"), e);
				}
			}
			translateStatusAndThowException(nRC);
		}
		dcClient.trace(512, 1,
				gsClassName, strMethod, (short) 0, false, "nRC = " + nRC);

		return nRC;
	}

	/**
	 * Sends command 112. When the last byte-array message id is 113, it copies byteArrayResponse
	 * into the caller's byte array and writes the length to anResponse[0].
	 */
	protected int getCameraSetupInfo(Object objResponse, int[] anResponse)
			throws JposException {
		String strMethod = "getCameraSetupInfo";
		dcClient.trace(256, 1,
				gsClassName, strMethod, (short) 0, false, "");

		checkEntry(7);
		int nRC = 111;
		synchronized (lock) {

			if (modelHandler != null) {

				NCRByteBuffer buf = new NCRByteBuffer(6);
				// Create and register a tracker for this request
				NCRSDIntegerRequestTracker tracker = new NCRSDIntegerRequestTracker(
						modelProxy.getNextRequestID());
				buf.addShortInteger((short) 112);
				buf.addInteger(tracker.getRequestID());
				try {
					modelProxy.transmitMessage(modelHandler, buf, tracker,
							false);

					// nMsgID is read under the same lock the 113 handler holds while it sets the
					// id and signals the tracker.
					int nMsg = 0;
					synchronized (oLock) {
						nMsg = nMsgID;
					}
					nRC = tracker.getResponse();
					if (nRC != 0) {
						translateStatusAndThowException(nRC);
					}
					switch (nMsg) {
					case 113: {
						if (objResponse instanceof byte[]) {
							// A 113 message with no payload leaves the array null, which is
							// reported as failure 111.
							if (byteArrayResponse == null) {
								translateStatusAndThowException(111);
							}
							// As in directIO 601, the needed size is stored before the copy, so it
							// is still set when ArrayTooSmall (106/205) is thrown.
							anResponse[0] = byteArrayResponse.length;
							try {
								System.arraycopy(byteArrayResponse, 0,
										objResponse, 0, anResponse[0]);
							} catch (IndexOutOfBoundsException e) {
								dcClient
										.trace(
												520,
												1,
												gsClassName,
												strMethod,
												(short) 0,
												false,
												imagescannerResources
														.getString("ArrayTooSmall")
														+ ",required byte array size = "
														+ anResponse[0]);
								throw new JposException(
										106,
										205,
										imagescannerResources
												.getString("ArrayTooSmall"));

							} catch (Exception ex) {
								dcClient
										.trace(
												520,
												1,
												gsClassName,
												strMethod,
												(short) 0,
												false,
												"Exception caught while copying response to input buffer,"
														+ "throwing JPOS_E_FAILURE exception.");
								throw new JposException(
										111);
							}
						} else {
							dcClient
									.trace(
											520,
											1,
											gsClassName,
											strMethod,
											(short) 0,
											false,
											imagescannerResources
													.getString("InvalidObjectType")
													+ ",throwing JPOS_E_ILLEGAL exception.");
							throw new JposException(
									106,
									imagescannerResources
											.getString("InvalidObjectType"));
						}
					}
						break;

					default:
						break;
					}
				} catch (NCRSDException e) {
					// Trace error
					dcClient
							.trace(
									520,
									1,
									gsClassName,
									strMethod,
									(short) 0,
									false,
									strResources
											.getString("CommunicationsFailure")
											+ ",throwing JPOS_E_FAILURE exception.");
					// Only NCRSDException is caught here; the JposExceptions thrown inside the try
					// pass through unchanged.
					throw new JposException(111,
							strResources.getString("CommunicationsFailure"), e);
				}
			}
			translateStatusAndThowException(nRC);
		}

		dcClient.trace(512, 1,
				gsClassName, strMethod, (short) 0, false, "nRC = " + nRC);
		return nRC;
	}

	/**
	 * Runs for each device-specific message. The position array is the read cursor that each
	 * buffer read advances. Any exception is traced and swallowed, so one malformed message does
	 * not propagate to the caller.
	 */
	protected void processDeviceSpecificMessage(short sMsgID,
			NCRByteBuffer buf, int[] position, ANCRSDBaseConnectionHandler conn) {
		String strMethod = "processDeviceSpecificMessage";
		dcClient.trace(256, 1,
				gsClassName, strMethod, (short) 0, false, "nMsgID = " + sMsgID);

		try {
			switch (sMsgID) {
			case 102: {
				dcClient.trace(4,
						1, gsClassName, strMethod,
						(short) 0, false, "MESSAGE_ID_IMAGE_EVENT received");

				handleImageEvent(buf, position);
			}
				break;

			case 103: {
				dcClient.trace(4,
						1, gsClassName, strMethod,
						(short) 0, false, "MESSAGE_ID_ERROR_EVENT received");

				// An error message carries one integer status, which handleErrorEvent turns into
				// queued error events.
				int nStatus = buf.getInteger(position);

				handleErrorEvent(new ImageScannerErrorEvent(
						nStatus));
			}
				break;

			case 113: {
				dcClient.trace(4,
						1, gsClassName, strMethod,
						(short) 0, false,
						"MESSAGE_ID_BYTE_ARRAY_RESPONSE received");

				// Cleared first, so a payload length of 0 or less leaves it null rather than
				// holding the previous response.
				byteArrayResponse = null;

				// Reads the request id and lets the matching tracker parse its status before the
				// payload length and bytes are read.
				NCRSDRequestTracker r = handleResponse(buf, position);
				int n = buf.getInteger(position);

				if (n > 0) {
					byteArrayResponse = new byte[n];
					buf.getData(position, n, byteArrayResponse);
				}

				// nMsgID is set and the tracker's event is signalled under oLock; if signalling
				// throws, it is tried once more.
				synchronized (oLock) {
					nMsgID = sMsgID;
					try {
						r.getResponseReceivedEvent().setEvent();
					} catch (Exception e) {
						r.getResponseReceivedEvent().setEvent();
					}
				}
			}
				break;

			case 104: {
				dcClient.trace(4,
						1, gsClassName, strMethod,
						(short) 0, false,
						"MESSAGE_ID_GET_SCANWATCH_METADATA received");

				handleMetaData(buf, position);
			}
				break;

			default:
				dcClient.trace(4,
						1, gsClassName, strMethod,
						(short) 0, false,
						"Unknown message received, id = " + sMsgID);
				break;
			}
		} catch (Exception ex) {
			dcClient.trace(8,
					1, gsClassName, strMethod,
					(short) 0, false,
					"exception caught in  processDeviceSpecificMessage "
							+ sMsgID);
		}
		dcClient.trace(512, 1,
				gsClassName, strMethod, (short) 0, false, "");
	}

	/**
	 * Removing the tracker from the proxy means each request id is matched only once; an unknown
	 * id returns null. Parse errors are ignored, so the tracker keeps whatever response it already
	 * had.
	 */
	protected NCRSDRequestTracker handleResponse(NCRByteBuffer buf, int[] position) {

		int nRequestID = buf.getInteger(position);
		NCRSDRequestTracker r = modelProxy.removeTracker(nRequestID);
		if (r != null) {
			try {
				r.parseResponse(buf, position);
			} catch (Exception e) {
			}
		}
		return r;
	}

	/**
	 * Reads the fields in a fixed order: height, width, length, bits per pixel, image type and
	 * frame type, then frame data as a string. The sender must keep the same order. The event is
	 * queued under oEELock.
	 */
	protected void handleImageEvent(NCRByteBuffer buf, int[] position) {
		String strMethod = "HandleImageEvent";
		dcClient.trace(256, 1,
				gsClassName, strMethod, (short) 0, false, "");

		synchronized (oEELock) {
			ImageScannerImageEvent imageEvent = new ImageScannerImageEvent();

			imageEvent.setImageHeight(buf.getInteger(position));
			imageEvent.setImageWidth(buf.getInteger(position));
			imageEvent.setImageLength(buf.getInteger(position));
			imageEvent.setBitsPerPixel(buf.getInteger(position));

			imageEvent.setImageType(buf.getInteger(position));
			imageEvent.setFrameType(buf.getInteger(position));

			String encData = new String();

			try {
				// If the string cannot be read, the frame data stays empty instead of dropping the
				// event.
				encData = buf.getString(position);
			} catch (Exception e) {
			}
			// The string is converted back to bytes with the platform default charset.
			imageEvent.setFrameData(encData.getBytes());

			eventManager.enqueueEvent(new JavaPOSDataEvent(0, imageEvent), true);
		} // Release synch

		dcClient.trace(512, 1,
				gsClassName, strMethod, (short) 0, false, "");
	}

	/**
	 * The message holds an integer length followed by that many bytes; the result replaces
	 * byteResponseMetadata and nMetaDataLentgh for directIO 601.
	 */
	protected void handleMetaData(NCRByteBuffer buf, int[] position) {

		String strMethod = "handleMetaData";
		dcClient.trace(256, 1,
				gsClassName, strMethod, (short) 0, false, "");

		nMetaDataLentgh = buf.getInteger(position);

		byteResponseMetadata = new byte[nMetaDataLentgh];

		buf.getData(position, nMetaDataLentgh, byteResponseMetadata);

		dcClient.trace(512, 1,
				gsClassName, strMethod, (short) 0, false, "");

	}

	/**
	 * Reports a device error as up to two queued error events. If no data events are queued,
	 * one event with locus 2 and response 12 is sent. Otherwise a first event with locus 3 and
	 * response 13 is followed by a second with the same codes, locus 2 and response 12.
	 * fireErrorEvent keeps queued data for the first and clears it for the second. nState is 4
	 * only while the events are built and enqueued, then goes back to 2.
	 */
	protected void handleErrorEvent(ImageScannerErrorEvent e) {

		synchronized (oEELock) {

			nState = 4;
			int errorArr[] = getError(e);
			// Example: with 2 data events queued, locus is 3 and response 13, so a second event
			// with locus 2 and response 12 follows; with none queued, only one event with locus 2
			// and response 12 is built.
			int nErrorLocus = (0 < eventManager.getNumberOfQueuedDataEvents() ? 3
					: 2);

			int nErrorResponse = (nErrorLocus == 2 ? 12
					: 13);

			// Construct event that will be communicated to user first, then
			// enqueue it
			JavaPOSErrorEvent extendedRetry = new JavaPOSErrorEvent(
					errorArr[0], errorArr[1], nErrorLocus, nErrorResponse);
			eventManager.enqueueErrorEvent(extendedRetry);

			if (extendedRetry.getErrorResponse() == 13) {
				int nContinueLocus = 2;
				int nContinueResponse = 12;

				// Same error data, followed by a second event
				JavaPOSErrorEvent extended = new JavaPOSErrorEvent(errorArr[0], errorArr[1],
						nContinueLocus, nContinueResponse);

				// Enqueue the appropriate event
				eventManager.enqueueErrorEvent(extended);
			}
			nState = 2;

		}

	}

	/**
	 * Reuses the status translation to get the error code pair by catching the exception it
	 * throws. Status 202 gives [111, 202]; status 0 throws nothing, so the result is [0, 0].
	 */
	private int[] getError(ImageScannerErrorEvent e) {
		int errArray[] = new int[2];

		errArray[0] = 0;
		try {
			translateStatusAndThowException(e.getError());
		} catch (JposException ex) {
			errArray[0] = ex.getErrorCode();
			errArray[1] = ex.getErrorCodeExtended();
		}
		return errArray;
	}

	/**
	 * Rejects a null or empty array with error 106, so callers can read anData[0] safely.
	 */
	private void validateIntArray(int[] anData) throws JposException {

		String strMethod = "validateIntArray";

		if (anData == null || anData.length < 1) {
			dcClient.trace(4,
					1, gsClassName, strMethod,
					(short) 0, false,
					"!Exception raised: Array is null or empty");
			throw new JposException(106,
					strResources.getString("EmptyArray"));
		}
		dcClient.trace(4, 1,
				gsClassName, strMethod, (short) 0, false, "anData[0] = "
						+ anData[0]);
	}

	/**
	 * Registers this service with the shared data-capture master to get the trace client, then
	 * releases the master reference; it must run before any method that traces.
	 */
	protected void initializeService() throws JposException {
		NCRDataCapMaster master = NCRDataCapMaster.getMaster();
		dcClient = master.register(
				"NCRJavaPOS.ImageScanner",
				null,
				sDeviceServiceDescription,
				(byte) 3,
				(byte) 9,
				(byte) 0,
				(byte) 0,
				null);

		master.releaseRef();
		dcClient.trace(1, 1,
				gsClassName, "initializeService", (short) 0, false);
	}

	/**
	 * Ends the trace client obtained in initializeService.
	 */
	protected void terminateService() {
		dcClient.terminate();
	}

}
