package com.norsarel.retail.jpos.services.posprinter;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a Windows BMP with a 40-byte BITMAPINFOHEADER and no compression into an AWT Image.
 * Anything else raises an IOException with no message.
 */
public class BitmapReader {
    private static final int BITMAP_HEADER_SIZE = 14;
    private static final int BITMAP_INFO_HEADER_SIZE = 40;

    private static final int BI_RGB = 0;
    private static final int BI_RLE8 = 1;
    private static final int BI_RLE4 = 2;

    public static Image getBitmapImage(String filename) throws IOException {
        try (FileInputStream fileStream = new FileInputStream(filename)) {
            return getBitmapImage(fileStream);
        }
    }

    public static Image getBitmapImage(byte[] bitmapData) throws IOException {
        // Create an input stream based on the data
        return getBitmapImage(new ByteArrayInputStream(bitmapData));
    }

    public static Image getBitmapImage(InputStream stream) throws IOException {
        int ii;
        int nWidth;
        int nHeight;
        int nBitCount;
        int nCompression;
        DataInputStream dataStream = new DataInputStream(stream);

        // The stream must start with "BM". An empty stream also fails here, because read() returns
        // -1.
        if (dataStream.read() != 'B' || dataStream.read() != 'M') {
            throw new IOException();
        }

        // DataInputStream reads big-endian and BMP fields are little-endian, so every multi-byte
        // field goes through intelInt or intelShort.
        int nBitmapSize = intelInt(dataStream.readInt());
        int nReserved1 = dataStream.readUnsignedShort();
        int nReserved2 = dataStream.readUnsignedShort();
        int nBitmapDataOffset = intelInt(dataStream.readInt());
        // A palette is assumed whenever pixel data does not begin right after the two headers (14
        // + 40 = 54). The offset is used only for this test; pixels are read straight after the
        // palette.
        boolean hasPaletteInfo = nBitmapDataOffset != (BITMAP_HEADER_SIZE + BITMAP_INFO_HEADER_SIZE);

        int nHeaderSizeOK = intelInt(dataStream.readInt());

        if (nHeaderSizeOK != BITMAP_INFO_HEADER_SIZE)
            throw new IOException();

        nWidth = intelInt(dataStream.readInt());
        nHeight = intelInt(dataStream.readInt());
        // A negative height (a top-down BMP) is rejected, since rows are always read bottom-up.
        if (nWidth < 0 || nHeight < 0) {
            throw new IOException();
        }
        // Keeps the int product used for the pixel array from overflowing. For example, 50000 x
        // 50000 = 2.5e9, which exceeds Integer.MAX_VALUE.
        if ((long) nWidth * (long) nHeight > Integer.MAX_VALUE) {
            throw new IOException();
        }

        int nPlanes = intelShort(dataStream.readUnsignedShort());
        if (nPlanes != 1) {
            throw new IOException();
        }

        nBitCount = intelShort(dataStream.readUnsignedShort());
        if (nBitCount != 1 && nBitCount != 2 && nBitCount != 4 && nBitCount != 8 && nBitCount != 24) {
            throw new IOException();
        }
        // Depths of 1 to 8 bits index a palette, so they need one; only 24-bit may omit it.
        if (!hasPaletteInfo && nBitCount != 24) {
            throw new IOException();
        }

        nCompression = intelInt(dataStream.readInt());
        if (nCompression != BI_RGB) {
            throw new IOException();
        }

        int nBitmapDataSize = intelInt(dataStream.readInt());
        int nXPixelsPerMeter = intelInt(dataStream.readInt());
        int nYPixelsPerMeter = intelInt(dataStream.readInt());
        int nPaletteSize = intelInt(dataStream.readInt());
        // A count of 0 means the full 2^nBitCount entries, for example 256 at 8 bits.
        if (nPaletteSize == 0) {
            nPaletteSize = (1 << nBitCount); // 2^nBitCount
        }
        if (nPaletteSize < 0 || nPaletteSize > (1 << nBitCount)) {
            throw new IOException();
        }
        int nImportantColors = intelInt(dataStream.readInt());

        int rgbPalette[] = null;
        if (hasPaletteInfo) {

            // Obtain the RGB palette data
            rgbPalette = new int[nPaletteSize];
            for (ii = 0; ii < nPaletteSize; ii++) {
                // Each entry is stored as B,G,R,reserved, which gives 0x??RRGGBB after the swap.
                // The mask drops the reserved byte and sets alpha to opaque.
                rgbPalette[ii] = (intelInt(dataStream.readInt()) & 0x00FFFFFF) | 0xFF000000;
            }
        }

        // Create a pixel array to hold the image
        int[] pixels;
        // One ARGB int per pixel, row-major from top to bottom, with a scan width of nWidth.
        pixels = new int[nWidth * nHeight];

        // Read in the bitmap and stuff the pixels array
        if (nCompression == BI_RGB) {
            if (nBitCount == 24) {
                readRGB24(nWidth, nHeight, pixels, dataStream);
            } else {
                readRGB(nWidth, nHeight, rgbPalette, nBitCount, pixels, dataStream);
            }
        }

        return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(nWidth, nHeight, pixels, 0, nWidth));
    }

    /**
     * Read uncompressed 24-bit bitmap
     *
     * @param nWidth    width (in pixels)
     * @param nHeight   height (in pixels)
     * @param pixels    destination pixel array
     * @param reader    stream to read from
     * @throws IOException if input stream error occurs
     */
    protected static void readRGB24(int nWidth, int nHeight, int pixels[], DataInputStream reader) throws IOException {
        int ii, nRed, nGreen, nBlue, nBytesUsed;
        int index;
        // Rows are padded to a multiple of 4 bytes. Width 5 uses 15 bytes, so the pad is 1; width
        // 4 uses 12 bytes, so the pad is 0.
        int nPad = (4 - ((nWidth * 3) % 4));
        if (nPad == 4)
            nPad = 0;

        // BMP stores rows bottom-up, so the first row read fills the last line of pixels.
        for (int jj = nHeight - 1; jj >= 0; jj--) {
            nBytesUsed = 0;
            index = jj * nWidth;
            for (ii = 0; ii < nWidth; ii++) {
                nBlue = reader.readUnsignedByte();
                nGreen = reader.readUnsignedByte();
                nRed = reader.readUnsignedByte();
                nBytesUsed += 3;
                // Subtracting 0x1000000 from a value in 0..0xFFFFFF sets the top byte to 0xFF
                // (opaque). For example, 0x123456 becomes 0xFF123456.
                pixels[index++] = (nRed << 16) + (nGreen << 8) + nBlue - 0x1000000;
            }
            // skip padding
            for (ii = 0; ii < nPad; ii++) {
                reader.read();
            }
        }
    }

    /**
     * Read in and decompress the RGB portion of the bitmap
     *
     * @param nWidth        width (in pixels)
     * @param nHeight       height (in pixels)
     * @param rgbPalette    color palette to map colors
     * @param nBitCount     bits per pixel
     * @param pixels        destination pixel array
     * @param reader        stream to read data from
     * @throws IOException  if error reading from stream
     */
    protected static void readRGB(int nWidth, int nHeight, int rgbPalette[], int nBitCount, int pixels[], DataInputStream reader) throws IOException {
        int ii, jj, nbr, nQuads, nFill;
        int nBytesUsed;
        int index;
        int cc;
        int nQ = nBitCount;

        // Pixels per byte are 8, 4, 2 and 1 for 1, 2, 4 and 8 bits.
        int pPixPerByte = (8 / nQ);
        int nQMask = ((1 << nQ) - 1);

        int[] shiftAry = new int[pPixPerByte];
        for (ii = 0; ii < pPixPerByte; ii++) {
            // The leftmost pixel sits in the high bits. At 4 bits the shifts are 4 and 0; at 1 bit
            // they run 7 down to 0.
            shiftAry[ii] = (8 - ((ii + 1) * nQ));
        }

        // Go through the image pixel by pixel
        for (jj = nHeight - 1; jj >= 0; jj--) {
            nBytesUsed = 0;
            index = jj * nWidth;
            nQuads = 0;
            // Each row starts on a fresh byte; unused low bits of its last byte are ignored.
            cc = reader.readUnsignedByte();
            ++nBytesUsed;
            ii = 0;
            while (ii < nWidth) {
                if (nQuads >= pPixPerByte) {
                    nQuads = 0;
                    cc = reader.readUnsignedByte();
                    ++nBytesUsed;
                }
                nbr = ((cc >> shiftAry[nQuads]) & nQMask);
                // A palette shorter than 2^nBitCount makes high indices invalid.
                if (rgbPalette == null || nbr >= rgbPalette.length) {
                    throw new IOException();
                }
                pixels[index++] = rgbPalette[nbr];
                nQuads++;
                ii++;
            }
            // end of row in bitmap is padded out with extra bytes.. skip them.
            if ((nBytesUsed % 4) != 0) {
                nFill = 4 - (nBytesUsed % 4);
                for (ii = 0; ii < nFill; ii++) {
                    reader.readByte();
                }
            }
        }
    }

    /**
     * Exchange the two low bytes to convert into Intel (little-endian) order
     *
     * @param n input value
     */
    protected static int intelShort(int n) {
        // Swaps the low two bytes, so 0x3412 becomes 0x1234.
        return ((n >> 8) & 0x00FF) + ((n << 8) & 0xFF00);
    }

    /**
     * Exchange bytes to convert into Intel (little-endian) order
     *
     * @param n input value
     */
    protected static int intelInt(int n) {
        // Reverses all four bytes, so 0x78563412 becomes 0x12345678. Masking after the arithmetic
        // shift keeps sign bits out of the low byte.
        return ((n & 0x000000FF) << 24) + ((n & 0x0000FF00) << 8) + ((n & 0x00FF0000) >> 8) + ((n >> 24) & 0x000000FF);
    }
}
