package com.norsarel.retail.jpos.services.imagescanner;

/**
 * This class encapsulates the image event data to send to an application.
 *
 */
public class ImageScannerImageEvent 
{
   /**
    * Frame data.
    */
   private byte[]             bbFrameData;
   
   /**
    * Frame type.
    */
   private int                nFrameType;
   
   /**
    * Image height.
    */
   private int                nImageHeight;
   
   /**
    * Image width.
    */
   private int                nImageWidth;

   /**
    * Image length.
    */
   private int                nImageLength;

   /**
    * Bits per pixel.
    */
   private int                nBitsPerPixel;
   
   /**
    * Image type.
    */
   private int                nImageType;
   
   /**
    * Null Constructor of Image Scanner Image Event.
    */
   public ImageScannerImageEvent()
   {
      // Only the frame data is set here; every int field stays 0 until its setter is called.
      bbFrameData = null;
   }
   
   /**
    * Constructor of Image Scanner Image Event.
    * 
    * @param bbFrameData   the frame data.
    * @param nFrameType    the frame type.
    * @param nImageHeight  the image height.
    * @param nImageWidth   the image width.
    * @param nImageLength  the image length.
    * @param nBitsPerPixel the bits per pixel.
    * @param nImageType    the image type.
    */
   public ImageScannerImageEvent( byte[] bbFrameData,
                                  int    nFrameType,
                                  int    nImageHeight,
                                  int    nImageWidth,
                                  int    nImageLength,
                                  int    nBitsPerPixel,
                                  int    nImageType)
   {
      // The array is stored by reference, not copied, so later changes made by the caller show
      // through getFrameData.
      this.bbFrameData   = bbFrameData;
      this.nFrameType    = nFrameType;
      this.nImageHeight  = nImageHeight;
      this.nImageWidth   = nImageWidth;
      this.nImageLength  = nImageLength;
      this.nBitsPerPixel = nBitsPerPixel;
      this.nImageType    = nImageType;
   }
   
   /**
    * Retrieves frame data.
    * 
    * @return The frame data.
    */
   public byte[] getFrameData()
   {
      // This returns the stored array itself, or null after the no-argument constructor if
      // setFrameData was never called.
      return this.bbFrameData;
   }
   
   /**
    * Retrieves frame type.
    * 
    * @return The frame type.
    */
   public int getFrameType()
   {
      return this.nFrameType;
   }
   
   /**
    * Height is kept as supplied; nothing here checks it against width, bits per pixel or the frame
    * data.
    */
   public int getImageHeight()
   {
      return this.nImageHeight;
   }
   
   public int getImageWidth()
   {
      return this.nImageWidth;
   }

   /**
    * The length need not equal the frame data's array length; nothing keeps the two in step.
    */
   public int getImageLength()
   {
      return this.nImageLength;
   }

   /**
    * Retrieves the number of bits per pixel.
    * 
    * @return The number of bits per pixel.
    */
   public int getBitsPerPixel()
   {
      return this.nBitsPerPixel;
   }
   
   /**
    * Retrieves the image type.
    * 
    * @return The image type.
    */
   public int getImageType()
   {
      return nImageType;
   }
   
   /**
    * Sets the frame data.
    * 
    * @param bbFrameData The frame data.
    */
   public void setFrameData( byte[] bbFrameData )
   {
      this.bbFrameData = bbFrameData;
   }
      
   /**
    * Sets the frame type.
    * 
    * @param nFrameType The frame type.
    */
   void setFrameType( int nFrameType )
   {
      // Unlike the other setters this one is package-private, so only classes in this package can
      // change the frame type.
      this.nFrameType = nFrameType;
   }
   
   public void setImageHeight( int nImageHeight )
   {
      this.nImageHeight = nImageHeight;
   }
   
   public void setImageWidth( int nImageWidth )
   {
      this.nImageWidth = nImageWidth;
   }

   public void setImageLength( int nImageLength )
   {
      this.nImageLength = nImageLength;
   }

   /**
    * Sets the number of bits per pixel.
    * 
    * @param bitsPerPixel The number of bits per pixel.
    */
   public void setBitsPerPixel( int bitsPerPixel)
   {
      this.nBitsPerPixel = bitsPerPixel;
   }
   
   /**
    * Sets the image type.
    * 
    * @param nImageType image type.
    */
   public void setImageType( int nImageType )
   {
      this.nImageType = nImageType;
   }
}
