/*
 * Tracks an image-creation request and reads the scaled width, scaled height and image handle from
 * its response.
 */
package com.norsarel.retail.jpos.services.posprinter;

import com.norsarel.retail.service.tracking.NCRSDIntegerRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

class CreateImageRequestTracker extends NCRSDIntegerRequestTracker {

    private int nScaledWidth;
    private int nScaledHeight;
    private int hImage;

    public CreateImageRequestTracker(int nRequestID) {
        super(nRequestID);
    }

    public int getImageHandle() {
        return hImage;
    }

    public int getScaledHeight() {
        return nScaledHeight;
    }

    public int getScaledWidth() {
        return nScaledWidth;
    }

    /**
     * Runs the superclass parse first, then reads three integers with the same pnIndex, so the
     * order must match the response: width, height, then handle. Until this runs, all three
     * getters return 0.
     */
    @Override
    public void parseResponse(NCRByteBuffer resp, int[] pnIndex) throws Exception {
        super.parseResponse(resp, pnIndex);
        nScaledWidth = resp.getInteger(pnIndex);
        nScaledHeight = resp.getInteger(pnIndex);
        hImage = resp.getInteger(pnIndex);
    }
}
