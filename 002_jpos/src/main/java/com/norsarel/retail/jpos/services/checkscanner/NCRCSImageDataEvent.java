/*
 * Decodes one image data event message into fields: four integers, two strings and a
 * length-prefixed block of image bytes, which package code then reads through the getters.
 */
package com.norsarel.retail.jpos.services.checkscanner;

import com.norsarel.retail.util.NCRByteBuffer;

class NCRCSImageDataEvent {

    public NCRCSImageDataEvent() {
    }

    public int nDocumentHeight;

    public int nDocumentWidth;

    public int nFileIndex;

    protected String sFileID;

    protected String sImageTagData;

    protected NCRByteBuffer bbImageData;

    // Class access methods
    public int getDocumentHeight()
        { return nDocumentHeight; }

    public int getDocumentWidth()
        { return nDocumentWidth; }

    /* package */ String getFileID()
        { return sFileID; }

    public int getFileIndex()
        { return nFileIndex; }

    /* package */ String getImageTagData()
            { return sImageTagData; }

    /* package */ NCRByteBuffer getImageData()
        { return bbImageData; }

    /**
     * Status value carried by the image data event
     * 
     */
    public int nStatus;

    public int getStatus() {
        return nStatus;
    }

    void parseFromMessage(NCRByteBuffer message, int[] messageIndex)
    {
        nStatus = message.getInteger(messageIndex);

        nDocumentHeight = message.getInteger(messageIndex);

        nDocumentWidth = message.getInteger(messageIndex);

        nFileIndex = message.getInteger(messageIndex);

        // A failed string read leaves an empty file ID instead of aborting the parse, so the
        // remaining fields are still read.
        try {
            sFileID = message.getString(messageIndex);
        }
        catch (Exception e) {
            sFileID = "";
        }

        try {
            sImageTagData = message.getString(messageIndex);
        }
        catch (Exception e) {
            sImageTagData = "";
        }

        // The integer before the image bytes gives their count, e.g. 4096 reads the next 4096
        // bytes into a new buffer; a fresh buffer per parse means one returned earlier by
        // getImageData is not refilled.
        int nImageDataLength = message.getInteger(messageIndex);
        bbImageData = new NCRByteBuffer();
        message.getData(messageIndex, nImageDataLength, bbImageData);
    }

}
