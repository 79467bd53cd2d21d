/*
 * Carries one integer datum and is always created as a data event that fires only while data
 * events are enabled.
 */
package com.norsarel.retail.jpos.services;

public class JavaPOSDataEvent extends JavaPOSBaseEvent {
	private int nData;
	
	public JavaPOSDataEvent(int nData) { this(nData, null); }
	
	public JavaPOSDataEvent(int nData, Object oAssociatedData) {	
		super(true, true, oAssociatedData);
		this.nData = nData;
	}
	
	public int getData() { return nData; }		

	public void setData(int nData) { this.nData = nData; }
}
