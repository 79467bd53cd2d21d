/*
 * Base for queued events: two flags tell JavaPOSEventManager whether the event counts as a data
 * event and whether it may fire only while data events are enabled. Each instance owns a
 * completion event that the manager sets once the event is fired or discarded.
 */
package com.norsarel.retail.jpos.services;

import com.norsarel.retail.synch.NCREvent;

public abstract class JavaPOSBaseEvent {
	private boolean bDataEvent;
	/**
	 * Protected so JavaPOSErrorEvent can recompute it when its locus changes.
	 */
	protected boolean bNeedsDataEventEnabled;
	private Object oAssociatedData;
	private NCREvent evtProcessingComplete;
	
	public JavaPOSBaseEvent(boolean bDataEvent, boolean bNeedsDataEventEnabled, Object oAssociatedData) {
		this.bDataEvent = bDataEvent;
		this.bNeedsDataEventEnabled = bNeedsDataEventEnabled;
		this.oAssociatedData = oAssociatedData;
		this.evtProcessingComplete = new NCREvent();
	}
	
	public Object getAssociatedData() { return oAssociatedData; }
	public NCREvent getProcessingCompletedEvent() { return evtProcessingComplete; }
	public boolean isDataEvent() { return bDataEvent; }
	public boolean needsDataEventEnabled() { return bNeedsDataEventEnabled; }
	public void setAssociatedData(Object oAssociatedData) { this.oAssociatedData = oAssociatedData; }
	public void setDataEvent(boolean bDataEvent) { this.bDataEvent = bDataEvent; }
	public void setNeedsDataEventEnabled(boolean bNeedsDataEventEnabled) { this.bNeedsDataEventEnabled = bNeedsDataEventEnabled; }
}
