/*
 * Turns a bitmap buffer, an encoded image buffer or a file into an AWT Image, then asks the model
 * (message 118) for an image handle and the size to print it at, and rescales the image to that
 * size. loadImage drives this: it calls getImage, sends the request through the service, writes
 * the handle into handle[0], then calls scaleImage only when the size changed. getPixels is called
 * separately to pack an image into one bit per pixel. Images loaded through the Toolkit are built
 * asynchronously, so getImage and scaleImage both poll a SimpleImageObserver every 100 ms until
 * loading finishes or fails.
 */
package com.norsarel.retail.jpos.services.posprinter;

import com.norsarel.retail.util.NCRByteBuffer;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.util.ResourceBundle;

import jpos.JposConst;
import jpos.JposException;

/**
 * Utility class for loading image files
 */
public class PrinterImage
{
	/**
	 * The mask keeps the top three bits of each red, green and blue channel and drops alpha, so a
	 * pixel counts as white only when every channel is at least 0xE0.
	 */
	private static final int PIXEL_WHITE = 0x00E0E0E0;
	private static final int PIXEL_MASK = 0x00E0E0E0;

	protected PrinterImage()
	{


	}

	/**
	 * When data is non-null it wins over srcFile, and option is only used with data; handle must
	 * have at least one element, because index 0 receives the model's image handle.
	 */
	public static Image loadImage(POSPrinterService svc, byte type, String srcFile, byte[] data, int option, int width, int alignment,int[] handle, ResourceBundle resourceBundle)
	throws JposException
	{


		Image aImage;
		if(data != null)
		{
			aImage = getImage(null, data, option, resourceBundle);
		}
		else
		{
			aImage = getImage(srcFile, null, 0, resourceBundle);		
		}

		int nOriginalImageWidth = aImage.getWidth(null);
		int nOriginalImageHeight = aImage.getHeight(null);

		//get an image handle from the model and the image size scaling
		CreateImageRequestTracker aTracker = new CreateImageRequestTracker(svc.getNextModelMessageRequestID());
		NCRByteBuffer aMsg = new NCRByteBuffer(23);
		aMsg.addShortInteger((short) 118);
		aMsg.addInteger(aTracker.getRequestID());
		aMsg.addByte(type);
		aMsg.addInteger(width); //target width
		aMsg.addInteger(nOriginalImageWidth); //original width
		aMsg.addInteger(nOriginalImageHeight); //original height
		aMsg.addInteger(alignment);

		svc.sendMessageToModel(aMsg, aTracker);

		// The tracker's handle and scaled size are read right after the send returns.
		handle[0] = aTracker.getImageHandle();

		//scale the image
		if(nOriginalImageWidth != aTracker.getScaledWidth() || nOriginalImageHeight != aTracker.getScaledHeight()){
			aImage = scaleImage(aImage, aTracker.getScaledWidth(), aTracker.getScaledHeight(), resourceBundle);
		}

		return aImage;
	}

	protected static Image getImage(String srcFile, byte[] data, int option, ResourceBundle resourceBundle)
	throws JposException
	{

		boolean bProxy = false;
		Image aImage = null;
		Toolkit aToolkit = Toolkit.getDefaultToolkit();

		if(data != null)
		{
			// Option 1 means the buffer holds a bitmap for BitmapReader, and a read failure
			// becomes extended error 207; any other option lets the Toolkit decode the bytes.
			if(option == 1)
			{
				try
				{
					byte[] sBuffer;
					sBuffer = data;

					aImage =  BitmapReader.getBitmapImage(sBuffer);
				} 
				catch (IOException e1) 
				{
					// 207: bad image format
					throw new JposException(JposConst.JPOS_E_EXTENDED, 207, resourceBundle.getString("InvalidImageFormat"));
				}

			}
			else
			{
				aImage = aToolkit.createImage(data);
				bProxy = true;
			}
		}
		else
		{
			// With neither data nor a file name there is nothing to load, so NOEXIST is thrown.
			if(srcFile == null)
			{
				throw new JposException(JposConst.JPOS_E_NOEXIST, resourceBundle.getString("NoExist"));
			}

			try
			{
				aImage = BitmapReader.getBitmapImage(srcFile);
			} 
			catch (IOException e1) 
			{
				aImage = null;
			}
			// A null result and an IOException from BitmapReader are handled alike, by falling
			// back to the Toolkit, which loads the file asynchronously.
			if(aImage == null)
			{
				//srcFile is not a bitmap image, try as a regular file
				aImage = aToolkit.getImage(srcFile);
				bProxy = true;
			}
			else
			{
				bProxy = false;
			}
		}

		// toolkit images load asynchronously; wait until fully loaded
		if(bProxy)
		{
			SimpleImageObserver aObserver = new SimpleImageObserver();
			// prepareImage returns true when the image is already complete; otherwise the loop
			// stops only when the last reported flags equal ALLBITS, or throws on ERROR, ABORT or
			// an interrupt (re-setting the interrupt flag first).
			if(!aToolkit.prepareImage(aImage, -1, -1, aObserver) )
			{
				do
				{				
					int nStatus = aObserver.getStatus();
					if((nStatus & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
					{
						throw new JposException(JposConst.JPOS_E_ILLEGAL, resourceBundle.getString("ImageLoadError"));
					}

					if(nStatus == ImageObserver.ALLBITS)
					{
						break;
					}
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException aInterrupted) 
					{
						Thread.currentThread().interrupt();
						throw new JposException(JposConst.JPOS_E_ILLEGAL, resourceBundle.getString("ImageLoadError"));
						
					}
				}
				while(true);
			}
		}
		return aImage;
	}

	public static byte[] getPixels(Image aImage, ResourceBundle resourceBundle)
	throws JposException
	{
		int[] buffer
		;
		byte[] aRetVal;
		boolean bSuccess = true;

		// The final true asks for the default RGB model, so getPixels returns an int array with
		// one ARGB value per pixel.
		PixelGrabber aPxGrabber = new PixelGrabber(aImage, 0, 0, aImage.getWidth(null), aImage.getHeight(null), true);
		try
		{
			bSuccess = aPxGrabber.grabPixels();
		}
		catch (InterruptedException aIgnored) 
		{
			Thread.currentThread().interrupt();
			bSuccess = false;
		}

		if(!bSuccess)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE, resourceBundle.getString("ImageNoPixels"));
		}

		buffer = (int[]) aPxGrabber.getPixels();
		// Rounds up to whole bytes: 10 pixels need 2 bytes, and the last 6 bits stay zero; rows
		// are not padded, so the bits of one row run straight on into the next.
		aRetVal = new byte[(buffer.length+7)/8];
		int aMask = 0x80;
		int aByte = 0;
		aRetVal[0] = 0;
		// pack one bit per pixel, most significant bit first; white pixels set the bit
		for(int i=0; i < buffer.length; i++)
		{
			if((buffer[i] & PIXEL_MASK) == PIXEL_WHITE)
			{
				aRetVal[aByte] |= (aMask & 0xFF);
			}
			aMask = ((aMask & 0xFF) >> 1);
			if(aMask == 0)
			{
				aMask = 0x80;
				aByte++;
				// After the last pixel, aByte can equal the array length when the pixel count is a
				// multiple of 8, so it must not be written.
				if(aByte < aRetVal.length)
				{
					aRetVal[aByte] = 0;
				}
			}
		}

		return aRetVal;
	}

	/**
	 * Returns the image scaled to the given size, waiting until the scaled image is ready.
	 * 
	 * @param aImage the image to scale
	 * @param nWidth the target width
	 * @param nHeight the target height
	 * @param resourceBundle resource bundle used for resources
	 * @return the scaled image.
	 * @throws JposException 111 - Failure - if the scaled image could not be produced.
	 * 
	 */
	protected static Image scaleImage(Image aImage, int nWidth, int nHeight, ResourceBundle resourceBundle)
	throws JposException
	{
		int nHints = Image.SCALE_DEFAULT;

		int nImageWidth = aImage.getWidth(null);
		int nImageHeight = aImage.getHeight(null);
		// Smooth scaling is used when either dimension shrinks, and the default hint otherwise.
		if((nImageWidth > nWidth) || (nImageHeight > nHeight))
		{
			nHints = Image.SCALE_SMOOTH;
		}

		aImage = aImage.getScaledInstance(nWidth, nHeight, nHints);

		Image aRetVal = null;
		SimpleImageObserver aTracker = new SimpleImageObserver();
		Toolkit aToolkit = Toolkit.getDefaultToolkit();

		// getScaledInstance builds its pixels lazily, so the result is prepared and polled like a
		// Toolkit image.
		if(!aToolkit.prepareImage(aImage, -1, -1, aTracker))
		{
			do
			{
				int nStatus = aTracker.getStatus();

				if((nStatus & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
				{
					throw new JposException(JposConst.JPOS_E_FAILURE, resourceBundle.getString("ImageScalingError"));
				}
				if(nStatus == ImageObserver.ALLBITS)
				{
					break;
				}
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException aInterrupted) 
				{
					Thread.currentThread().interrupt();
					throw new JposException(JposConst.JPOS_E_FAILURE, resourceBundle.getString("ImageScalingError"));
				}
			}
			while(true);
		}
		aRetVal = aImage;
		return aRetVal;
	}



	/**
	 * Keeps only the most recent infoFlags; the field is volatile because imageUpdate runs on the
	 * image-loading thread while the caller polls getStatus, and returning true keeps further
	 * updates coming.
	 */
	static private class SimpleImageObserver implements ImageObserver
	{
		private volatile int nStatus;

		public SimpleImageObserver()
		{
			super();
		}

		public int getStatus()
		{
			return nStatus;
		}

		/* (non-Javadoc)
		 * @see java.awt.image.ImageObserver#imageUpdate(java.awt.Image, int, int, int, int, int)
		 */
		public boolean imageUpdate(Image img, int infoFlags, int x, int y, int width, int height)
		{
			nStatus = infoFlags;
			return true;
		}
	}
}
