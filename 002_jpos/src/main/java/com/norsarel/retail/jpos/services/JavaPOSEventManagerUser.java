/*
 * Callbacks through which JavaPOSEventManager delivers each event type, plus queries for claimed
 * and enabled state and a request to disable the device.
 */
package com.norsarel.retail.jpos.services;

import jpos.JposException;

public interface JavaPOSEventManagerUser {
	public void fireDataEvent(JavaPOSDataEvent event);
	public void fireDirectIOEvent(JavaPOSDirectIOEvent event);
	public void fireErrorEvent(JavaPOSErrorEvent event);
	public void fireOutputCompleteEvent(JavaPOSOutputCompleteEvent event);
	public void fireStatusUpdateEvent(JavaPOSStatusUpdateEvent event);
	public boolean getClaimed() throws JposException;
	public boolean getDeviceEnabled() throws JposException;
	public void setDeviceDisabled();
}
