/*
 * Holds an event number, an integer and an object for a direct I/O event.
 */
package com.norsarel.retail.jpos.services;

public class JavaPOSDirectIOEvent extends JavaPOSBaseEvent {
	private int nEvent;
	private int nData;
	private Object oObject;
	
	public JavaPOSDirectIOEvent(int nEvent, int nData, Object oObject) {
		this(nEvent, nData, oObject, null);
	}
	
	public JavaPOSDirectIOEvent(int nEvent, int nData, Object oObject, Object oAssociatedData) {
		// Neither a data event nor gated on data events being enabled, so the event manager may
		// fire it while they are disabled.
		super(false, false, oAssociatedData);
		
		this.nEvent = nEvent;
		this.nData = nData;
		this.oObject = oObject;
	}
	
	public int getEventNumber() { return nEvent; }
	public int getData() { return nData; }
	public Object getObject() { return oObject; }
	public void setEventNumber(int nEvent) { this.nEvent = nEvent; }
	public void setData(int nData) { this.nData = nData; }	
	public void setObject(Object oObject) { this.oObject = oObject; }
}
