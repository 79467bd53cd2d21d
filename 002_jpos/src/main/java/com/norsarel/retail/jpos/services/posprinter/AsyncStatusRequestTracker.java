/*
 * Holds, for a request ID passed to the superclass, whether a status request is asynchronous, its
 * output ID, and whether it needs a clear-error step. The values are set only by the constructors
 * and then only read through the getters.
 */
package com.norsarel.retail.jpos.services.posprinter;

import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;

class AsyncStatusRequestTracker extends NCRSDIntegerRequestTracker {

    protected int nOutputID;
    protected boolean bAsync;
    protected boolean bRequiresClearError;

    /**
     * Sets bRequiresClearError to true; use the four-argument constructor to make it false.
     */
    public AsyncStatusRequestTracker(int nRequestID, boolean bAsync, int nOutputID) {
        super(nRequestID);
        this.bAsync = bAsync;
        this.nOutputID = nOutputID;
        this.bRequiresClearError = true;
    }

    public AsyncStatusRequestTracker(int nRequestID, boolean bAsync, int nOutputID, boolean bRequiresClearError) {
        super(nRequestID);
        this.bAsync = bAsync;
        this.nOutputID = nOutputID;
        this.bRequiresClearError = bRequiresClearError;
    }
    
    public int getOutputID() {
        return nOutputID;
    }
    
    public boolean getRequiresClearError() {
        return bRequiresClearError;
    }
    
    public boolean isAsyncRequest() {
        return bAsync;
    }
}
