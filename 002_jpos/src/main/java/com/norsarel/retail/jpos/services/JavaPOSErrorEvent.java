/*
 * Carries an error code, extended code, locus and response for an error event.
 */
package com.norsarel.retail.jpos.services;

import jpos.JposConst;

public class JavaPOSErrorEvent extends JavaPOSBaseEvent {
	private int nEC;
	private int nECExt;
	private int nLocus;
	private int nResponse;
	
	public JavaPOSErrorEvent(int nEC, int nECExt, int nLocus, int nResponse) {
		this(nEC, nECExt, nLocus, nResponse, null);
	}
	
	public JavaPOSErrorEvent(int nEC, int nECExt, int nLocus, int nResponse, Object oAssociatedData) {
		// Any locus other than JPOS_EL_OUTPUT makes the event wait for data events to be enabled;
		// an output error fires regardless.
		super(false, (nLocus != JposConst.JPOS_EL_OUTPUT), oAssociatedData);
		
		this.nEC = nEC;
		this.nECExt = nECExt;
		this.nLocus = nLocus;
		this.nResponse = nResponse;
	}
	
	public int getErrorCode() { return nEC; }
	public int getErrorCodeExtended() { return nECExt; }
	public int getErrorLocus() { return nLocus; }
	public int getErrorResponse() { return nResponse; }
	
	public void setErrorCode(int nEC) { this.nEC = nEC; }
	public void setErrorCodeExtended(int nECExt) { this.nECExt = nECExt; }
	/**
	 * Recomputes the flag the same way as the constructor, so it stays in step with the new locus.
	 */
	public void setErrorLocus(int nLocus) { this.nLocus = nLocus; bNeedsDataEventEnabled = nLocus != JposConst.JPOS_EL_OUTPUT; }
	public void setErrorResponse(int nResponse) { this.nResponse = nResponse; }
}
