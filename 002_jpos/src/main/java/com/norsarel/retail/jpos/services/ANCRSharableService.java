/*
 * Serves devices that clients use without claiming. claim and release always throw JPOS_E_ILLEGAL,
 * and checkEntry has no claimed check.
 */
package com.norsarel.retail.jpos.services;

import jpos.JposConst;
import jpos.JposException;

public abstract class ANCRSharableService extends ANCRBaseService {
    public final void claim(int timeout) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, strResources.getString("NotSupported"));
    }
    
    public final void release() throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, strResources.getString("NotSupported"));
    }
    
    // entry flags: 1 open, 4 enabled, 8 disabled, 0x10 idle
    protected void checkEntry(int nEntryFlags) throws JposException {
        // Bit 2 (claimed) is ignored here, so flags such as 3 behave like 1.
        if((nEntryFlags & 1) != 0) {
            if(!bOpened)
                throw new JposException(JposConst.JPOS_E_CLOSED, strResources.getString("NotOpen"));
        }
        if((nEntryFlags & 4) != 0) {
            if(!bDeviceEnabled)
                throw new JposException(JposConst.JPOS_E_DISABLED, strResources.getString("NotEnabled"));
        }
        if((nEntryFlags & 8) != 0) {
            if(bDeviceEnabled)
                throw new JposException(JposConst.JPOS_E_ILLEGAL, strResources.getString("Enabled"));
        }
        if((nEntryFlags & 0x10) != 0) {
            if(nState != JposConst.JPOS_S_IDLE)
                throw new JposException(JposConst.JPOS_E_BUSY, strResources.getString("NotIdle"));
        }
    }
    
    /**
     * Enabling needs only an open service.
     */
    protected final int getDeviceEnabledCheckEntryFlags() {
        return 1;
    }
    
    /**
     * DirectIO events may fire whenever the service is open and events are not frozen.
     */
    protected final boolean isOKToFireDirectIOEvents() {
        return !eventManager.areEventsFrozen() && bOpened;
    }
}
