/*
 * Carries an output ID; it is neither a data event nor gated on data events, so it fires while
 * they are disabled.
 */
package com.norsarel.retail.jpos.services;

public class JavaPOSOutputCompleteEvent extends JavaPOSBaseEvent {
	private int nOutputID;
	
	public JavaPOSOutputCompleteEvent(int nOutputID) { this(nOutputID, null); }
	
	public JavaPOSOutputCompleteEvent(int nOutputID, Object oAssociatedData) {
		super(false, false, oAssociatedData);
		this.nOutputID = nOutputID;
	}
	
	public int getOutputID() { return nOutputID; }
	public void setOutputID(int nOutputID) { this.nOutputID = nOutputID; }
}
