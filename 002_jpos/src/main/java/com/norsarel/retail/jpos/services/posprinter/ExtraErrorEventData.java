/*
 * Bundles an error event's level, station and description with an AsyncStatusRequestTracker so
 * they travel together. Each field is set once in the constructor and only read after that.
 */
package com.norsarel.retail.jpos.services.posprinter;

public class ExtraErrorEventData {
    private int nLevel;
    private int nStation;
    private String sDesc;
    private AsyncStatusRequestTracker reqTracker;
    
    public ExtraErrorEventData(int nLevel, int nStation, String sDesc, AsyncStatusRequestTracker reqTracker) {
        this.nLevel = nLevel;
        this.nStation = nStation;
        this.sDesc = sDesc;
        this.reqTracker = reqTracker;
    }

    public String getDescription() {
        return sDesc;
    }

    public int getLevel() {
        return nLevel;
    }
    
    public AsyncStatusRequestTracker getRequestTracker() {
        return reqTracker;
    }
    
    public int getStation() {
        return nStation;
    }
}
