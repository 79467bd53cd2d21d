/*
 * Turns an image into gray-scale dot planes for the printer. loadImage reads the image from bytes
 * or a file and records its bits per pixel in the static noriginalImageBitcount. It then sends a
 * create-gray-scale-image request to the model layer and scales the image to the width and height
 * the tracker reports. makeGrayScaleImagePrinterData, also reached through getPixels, maps each
 * pixel to a 0 to 15 level and packs one bit per pixel into four planes, or into one plane for a
 * 1-bit source. The static bit count is shared by all callers, so loadImage must run before
 * printer data is built for the same image.
 */
package com.norsarel.retail.jpos.services.posprinter;

import com.norsarel.retail.util.NCRByteBuffer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;

public class PrinterGrayScaleImage {

    static final short nMonochromeImageBPP = 1;
    /**
     * Static, so it is shared across all images and threads; the constructor and loadImage both
     * overwrite it, and makeGrayScaleImagePrinterData reads it to choose between one plane and
     * four.
     */
    protected static int noriginalImageBitcount;

    protected PrinterGrayScaleImage() {
        noriginalImageBitcount = 32;
    };

    /**
     * Divides the 0 to 255 average by 17 and rounds up, giving levels 0 to 15; for example, 128 /
     * 17 = 7.53 gives 8, and 255 gives 15.
     */
    public static byte getGrayScaleLevelWithData(double grayScale) {
        return (byte) Math.ceil(grayScale / 17);
    }

    /**
     * Sets the dot only when the checked level bit is 0, so darker pixels set more planes: level 0
     * (black) sets the dot in all four planes and level 15 in none. With level 8, the 0x08 plane
     * gets nothing, while the 0x04, 0x02 and 0x01 planes get the dot.
     */
    public static byte setBufferData(byte bufferData, byte grayScaleLevel, byte checkBit, byte bitStatus) {

        if ((grayScaleLevel & checkBit) == 0) {
            bufferData = (byte) ((bufferData |= bitStatus) & 0xFF);
        }
        return bufferData;
    }

    public static BufferedImage loadImage(POSPrinterService printerService,
            byte nImageStation, String sFileName,
            byte[] pImageData, int nAlignment, int nWidth, int nHeight,
            int[] noImageHandle,
            ResourceBundle messages)
            throws JposException {
        BufferedImage img = null;
        File file = null;
        try {
            // Image bytes take priority; the file name is used only when pImageData is null.
            if (pImageData != null) {
                img = ImageIO.read(new ByteArrayInputStream(pImageData));
            } else {
                file = new File(sFileName);
                img = ImageIO.read(file);
            }
        } catch (IOException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, messages.getString("ImageNoPixels"));
        }

        // ImageIO.read returns null when no registered reader accepts the input, and that case is
        // reported as JPOS_E_ILLEGAL rather than as a failure.
        if (img != null) {
            noriginalImageBitcount = img.getColorModel().getPixelSize();
            if (noriginalImageBitcount < 1) {
                throw new JposException(JposConst.JPOS_E_FAILURE, messages.getString("ImageNoPixels"));
            }

            PrinterGrayScaleImage.getBufferDataSize(img);
            CreateImageRequestTracker tracker = new CreateImageRequestTracker(printerService.getNextModelMessageRequestID());
            // 27 bytes: 2 for the message ID, 4 for the request ID, 1 for the station, and five
            // 4-byte ints for the requested width and height, the source width and height, and the
            // bit count.
            NCRByteBuffer buffer = new NCRByteBuffer(27);
            buffer.addShortInteger(INCRPOSPrinterModelLayerConst.MESSAGE_ID_CREATE_GS_IMAGE);

            buffer.addInteger(tracker.getRequestID());
            buffer.addByte(nImageStation);
            buffer.addInteger(nWidth);
            buffer.addInteger(nHeight);

            buffer.addInteger(img.getWidth(null));
            buffer.addInteger(img.getHeight(null));
            buffer.addInteger(noriginalImageBitcount);
            printerService.sendMessageToModel(buffer, tracker);

            // The image handle and scaled size are read from the tracker after sendMessageToModel
            // returns, and the image is then resized to that width and height.
            noImageHandle[0] = tracker.getImageHandle();
            return scaleImage(img, tracker.getScaledWidth(), tracker.getScaledHeight(), messages);
        } else {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, messages.getString("ImageLoadError"));
        }
    }

    protected static BufferedImage getBufferedImageInstance(Image image,
            ResourceBundle messages) throws JposException {
        int w = image.getWidth(null);
        int h = image.getHeight(null);

        // getScaledInstance returns a plain Image, so it is drawn into a TYPE_INT_RGB
        // BufferedImage that later code can read pixel by pixel with getRGB.
        BufferedImage buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = buffered.getGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();

        return (buffered);
    }

    protected static BufferedImage scaleImage(BufferedImage img, int nScaledWidth, int nScaledHeight, ResourceBundle messages)
            throws JposException {

        int nOriginalWidth = img.getWidth(null);
        int nOriginalHeight = img.getHeight(null);
        int nMode = Image.SCALE_DEFAULT;
        // Area averaging is used whenever either dimension shrinks; for example, 400x100 scaled to
        // 300x150 shrinks the width, so averaging applies, while pure enlargement keeps
        // SCALE_DEFAULT.
        if (nOriginalWidth > nScaledWidth || nOriginalHeight > nScaledHeight) {
            nMode = Image.SCALE_AREA_AVERAGING;
        }
        return getBufferedImageInstance(img.getScaledInstance(nScaledWidth, nScaledHeight, nMode), messages);

    }

    public static int getBufferDataSize(Image img) {
        int nBufferedIamgeSize = 0;
        int nWidth, nHeight;

        nWidth = img.getWidth(null);
        nHeight = img.getHeight(null);
        // For non-negative sizes this leaves the value unchanged: the low byte plus the remaining
        // bits times 256.
        nWidth = (nWidth & 0xFF) + ((nWidth >> 8) * 0x100);
        nHeight = (nHeight & 0xFF) + ((nHeight >> 8) * 0x100);
        // One bit per pixel, with each row rounded up to whole bytes, plus one leading command
        // byte; a 100x52 image gives 13 * 52 + 1 = 677.
        nBufferedIamgeSize = ((nWidth + 7) / 8) * nHeight + 1 /*imagecmd*/;
        return nBufferedIamgeSize;
    }

    public static byte[] makeGrayScaleImagePrinterData(BufferedImage image, ResourceBundle messages) throws JposException {
        int nPrinterDataSize = PrinterGrayScaleImage.getBufferDataSize(image);
        byte[] ImageDataL1 = new byte[nPrinterDataSize];
        byte grayScaleLevel;
        byte bitStatus = (byte) (~(byte) 0x7F);//10000000
        byte[] ImageDataL2 = null;
        byte[] ImageDataL3 = null;
        byte[] ImageDataL4 = null;
        byte[] printerData = null;
        int nBufferIndex = 0;
        int nBitIndexInByte = 0;
        double grayScale = 0.0f;

        // Byte 0 of each plane holds its command character, '1' to '4', so pixel data starts at
        // index 1.
        ImageDataL1[0] = '1' /*image cmd*/;
        if (noriginalImageBitcount > PrinterGrayScaleImage.nMonochromeImageBPP) { //not monochrome
            ImageDataL2 = new byte[nPrinterDataSize];
            ImageDataL3 = new byte[nPrinterDataSize];
            ImageDataL4 = new byte[nPrinterDataSize];
            ImageDataL2[0] = '2' /*image cmd*/;
            ImageDataL3[0] = '3' /*image cmd*/;
            ImageDataL4[0] = '4' /*image cmd*/;
        }

        for (int y = 0; y < image.getHeight(null); y++) {
            nBitIndexInByte = 0;
            // Each row starts in a fresh byte: for row 0 the increment moves past the command
            // byte, and for later rows it moves past the last, possibly partial, byte of the
            // previous row.
            nBufferIndex++;
            // Reset to 0 so that the first pixel's shift leaves 0 and the check below turns it
            // into 0x80, the leftmost bit.
            bitStatus = 0;
            for (int x = 0; x < image.getWidth(null); x++) {
                Color color = new Color(image.getRGB(x, y));
                grayScale = (color.getRed() + color.getGreen() + color.getBlue()) / 3.0;
                // Adds 1 only once eight bits of the current byte are used. For width 10, pixels 0
                // to 7 go to byte 1, pixels 8 and 9 go to byte 2 with masks 0x80 and 0x40, and the
                // next row starts at byte 3.
                nBufferIndex += (nBitIndexInByte / 8);
                if (nBitIndexInByte == 8) {
                    nBitIndexInByte = 0;
                    bitStatus = (byte) (~(byte) 0x7F);

                } else {
                    // Masking with 0xFF before the shift stops the signed byte from shifting in
                    // sign bits, so 0x80 becomes 0x40.
                    bitStatus = (byte) ((bitStatus & 0xFF) >> 1);
                }
                if (bitStatus == 0) {
                    bitStatus = (byte) (~(byte) 0x7F);
                }

                grayScaleLevel = PrinterGrayScaleImage.getGrayScaleLevelWithData(grayScale);
                ImageDataL1[nBufferIndex] = PrinterGrayScaleImage.setBufferData(ImageDataL1[nBufferIndex], grayScaleLevel, (byte) 0x08, bitStatus);
                if (noriginalImageBitcount > PrinterGrayScaleImage.nMonochromeImageBPP) { //not monochrome                    
                    ImageDataL2[nBufferIndex] = PrinterGrayScaleImage.setBufferData(ImageDataL2[nBufferIndex], grayScaleLevel, (byte) 0x04, bitStatus);
                    ImageDataL3[nBufferIndex] = PrinterGrayScaleImage.setBufferData(ImageDataL3[nBufferIndex], grayScaleLevel, (byte) 0x02, bitStatus);
                    ImageDataL4[nBufferIndex] = PrinterGrayScaleImage.setBufferData(ImageDataL4[nBufferIndex], grayScaleLevel, (byte) 0x01, bitStatus);

                }
                nBitIndexInByte++;
            }
        }
        if (noriginalImageBitcount > PrinterGrayScaleImage.nMonochromeImageBPP) { //not monochrome
            // Plane k is placed at offset k * nPrinterDataSize. Each slot gets the whole plane.
            // For a size of 651, the planes start at 0, 651, 1302 and
            // 1953, for a total of 2604 bytes.
            printerData = new byte[nPrinterDataSize * 4];
            System.arraycopy(ImageDataL1, 0, printerData, 0, nPrinterDataSize);
            System.arraycopy(ImageDataL2, 0, printerData, nPrinterDataSize, ImageDataL2.length); //copy the whole plane
            System.arraycopy(ImageDataL3, 0, printerData, nPrinterDataSize * 2, ImageDataL3.length); //copy the whole plane
            System.arraycopy(ImageDataL4, 0, printerData, nPrinterDataSize * 3, ImageDataL4.length); //copy the whole plane
        } else {
            // A 1-bit source produces only plane '1', exactly getBufferDataSize bytes long.
            printerData = new byte[nPrinterDataSize];
            System.arraycopy(ImageDataL1, 0, printerData, 0, nPrinterDataSize); //copy the whole plane
        }
        ImageDataL1 = null;
        ImageDataL2 = null;
        ImageDataL3 = null;
        ImageDataL4 = null;
        return printerData;
    }

    /**
     * Gives the same result as makeGrayScaleImagePrinterData and likewise depends on the bit count
     * left by the most recent loadImage.
     */
    public static byte[] getPixels(BufferedImage img, ResourceBundle messages) throws JposException {
        return PrinterGrayScaleImage.makeGrayScaleImagePrinterData(img, messages);

    }
}
