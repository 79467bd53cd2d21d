package com.norsarel.retail.jpos.services.checkscanner;

/* package */ interface INCRCheckScannerModelLayerConst
{
    /* Message ID constants for requests */
    /** 0x0164 */
    public static final short MESSAGE_ID_GET_CAPABILITIES                  =   356;
    
    /** 0x0165 */
    public static final short MESSAGE_ID_GET_PROPERTIES                    =   357;
    
    /** 0x0166 */
    public static final short MESSAGE_ID_SET_PROPERTIES                    =   358;
    
    /** 0x0167 */
    public static final short MESSAGE_ID_DO_SLIP_ACTION                    =   359;

    /** 0x0168 */
    public static final short MESSAGE_ID_CLEAR_IMAGE                       =   360;

    /** 0x0169 */
    public static final short MESSAGE_ID_DEFINE_CROP_AREA                  =   361;

    /** 0x016A */
    public static final short MESSAGE_ID_RETRIEVE_IMAGE                    =   362;

    /** 0x016B */
    public static final short MESSAGE_ID_RETRIEVE_MEMORY                   =   363;

    /** 0x016C */
    public static final short MESSAGE_ID_STORE_IMAGE                       =   364;

    /** 0x016D */
    public static final short MESSAGE_ID_CLEAR_INPUT                       =   365;

    /** 0x016E */
    public static final short MESSAGE_ID_GET_CCL_DATA                      =   366;


    /* Message ID constants for responses */
    /** 0x0264 */
    public static final short MESSAGE_ID_GET_CAPABILITIES_RESPONSE         =   612;

    /** 0x0265 */
    public static final short MESSAGE_ID_GET_PROPERTIES_RESPONSE           =   613;

    /** 0x0266 */
    public static final short MESSAGE_ID_GET_CCL_DATA_RESPONSE             =   614;

    /* Message ID constants for events */
    /** 0x0364 */
    public static final short MESSAGE_ID_SCAN_COMPLETE_EVENT              =   868;

    /** 0x0365 */
    public static final short MESSAGE_ID_IMAGE_DATA_EVENT                 =   869;

    /* Property ID constants */
    /** 0 */
    public static final short PROP_ID_COLOR                                =     0;
    
    /** 1 */
    public static final short PROP_ID_CONCURRENT_MICR                      =     1;
    
    /** 2 */
    public static final short PROP_ID_CONTRAST                             =     2;
    
    /** 3 */
    public static final short PROP_ID_CROP_AREA_COUNT                      =     3;
    
    /** 4 */
    public static final short PROP_ID_DOCUMENT_HEIGHT                      =     4;
    
    /** 5 */
    public static final short PROP_ID_DOCUMENT_WIDTH                       =     5;
    
    /** 6 */
    public static final short PROP_ID_FILE_INDEX                           =     6;
    
    /** 7 */
    public static final short PROP_ID_IMAGE_FORMAT                         =     7;
    
    /** 8 */
    public static final short PROP_ID_IMAGE_MEMORY_STATUS                  =     8;
    
    /** 9 */
    public static final short PROP_ID_MAP_MODE                             =     9;
    
    /** 10 */
    public static final short PROP_ID_QUALITY                              =    10;
    
    /** 11 */
    public static final short PROP_ID_REMAINING_IMAGES_ESTIMATE            =    11;
    
    /** 12 */
    public static final short PROP_ID_ACTUAL_CONTRAST                      =    12;


    /** 256 */
    public static final short PROP_ID_FILE_ID                              =   256;

    /** 257 */
    public static final short PROP_ID_IMAGE_TAG_DATA                       =   257;


    /** 512 */
    public static final short PROP_ID_IMAGE_DATA                           =   512;

    /**
     * The default remote interface name for the Model Layer's
     * ANCRCheckScannerModel.
     */
    public static final java.lang.String MODEL_LAYER_INTERFACE_NAME            = "ANCRCheckScannerModel";

    /**
     * The BW Color "bit" returned as one of the device's 
     * <code>Color</code> capabilities.
     */
    public static final int CAP_COLOR_BW                                       =   0x0001;

    /**
     * The Grayscale Color "bit" returned as one of the device's 
     * <code>Color</code> capabilities.
     */
    public static final int CAP_COLOR_GRAYSCALE                                =   0x0002;
    
    /**
     * The 16 Color "bit" returned as one of the device's 
     * <code>Color</code> capabilities. 
     */
    public static final int CAP_COLOR_16                                       =   0x0004;
    
    /**
     * The 256 Color "bit" returned as one of the device's 
     * <code>Color</code> capabilities. 
     */
    public static final int CAP_COLOR_256                                      =   0x0008;
    
    /**
     * The Full Color "bit" returned as one of the device's 
     * <code>Color</code> capabilities. 
     */
    public static final int CAP_COLOR_FULL                                     =   0x0010;

    /**
     * The Native Format "bit" returned as one of the device's 
     * <code>ImageFormat</code> capabilities. 
     */
    public static final int CAP_FORMAT_NATIVE                                  =   0x0001;

    /**
     * The TIFF Format "bit" returned as one of the device's 
     * <code>ImageFormat</code> capabilities. 
     */
    public static final int CAP_FORMAT_TIFF                                    =   0x0002;

    /**
     * The BMP Format "bit" returned as one of the device's 
     * <code>ImageFormat</code> capabilities. 
     */
    public static final int CAP_FORMAT_BMP                                     =   0x0004;

    /**
     * The JPEG Format "bit" returned as one of the device's 
     * <code>ImageFormat</code> capabilities. 
     */
    public static final int CAP_FORMAT_JPEG                                    =   0x0008;

    /**
     * The GIF Format "bit" returned as one of the device's 
     * <code>ImageFormat</code> capabilities. 
     */
    public static final int CAP_FORMAT_GIF                                     =   0x0010;
    
    /**
     * The value returned through the JavaPOS <code>Color</code> property
     * (and the constant used to set the <code>Color</code> property) to 
     * indicate the desired value is a monochrome "black/white" image. 
     */
    public static final int COLOR_BW                                           =        1;
    
    /**
     * The value returned through the JavaPOS <code>Color</code> property
     * (and the constant used to set the <code>Color</code> property) to 
     * indicate the desired value is a grayscale image. 
     */
    public static final int COLOR_GRAYSCALE                                    =        2;

    /**
     * The value returned through the JavaPOS <code>Color</code> property
     * (and the constant used to set the <code>Color</code> property) to 
     * indicate the desired value is a 16-color image. 
     */
    public static final int COLOR_16                                           =        3;

    /**
     * The value returned through the JavaPOS <code>Color</code> property
     * (and the constant used to set the <code>Color</code> property) to 
     * indicate the desired value is a 256-color image. 
     */
    public static final int COLOR_256                                          =        4;

    /**
     * The value returned through the JavaPOS <code>Color</code> property
     * (and the constant used to set the <code>Color</code> property) to 
     * indicate the desired value is a full-color image. 
     */
    public static final int COLOR_FULL                                         =        5;

    /**
     * The lightest possible contrast for the image data returned from the
     * JavaPOS <code>Contrast</code> property (and the constant used to 
     * set the <code>Contrast</code> property).
     */
    public static final int CONTRAST_LIGHTEST                                  =        0;
    
    /**
     * The darkest possible contrast for the image data returned from the
     * JavaPOS <code>Contrast</code> property (and the constant used to 
     * set the <code>Contrast</code> property).
     */
    public static final int CONTRAST_DARKEST                                   =      100;
    
    /**
     * The average contrast for the image data returned from the
     * JavaPOS <code>Contrast</code> property (and the constant used to 
     * set the <code>Contrast</code> property).
     */
    public static final int CONTRAST_AVERAGE                                   =       50;
    
    /**
     * The automatic contrast indicator for the image data returned from 
     * the JavaPOS <code>Contrast</code> property (and the constant used to 
     * set the <code>Contrast</code> property).
     */
    public static final int CONTRAST_AUTOMATIC                                 =       -1;
    
    /**
     * The value returned through the JavaPOS <code>ImageFormat</code> property
     * (and the constant used to set the <code>ImageFormat</code> property) to 
     * indicate the image data is in the Native format. 
     */
    public static final int FORMAT_NATIVE                                      =        1;
    
    /**
     * The value returned through the JavaPOS <code>ImageFormat</code> property
     * (and the constant used to set the <code>ImageFormat</code> property) to 
     * indicate the image data is in the TIFF format. 
     */
    public static final int FORMAT_TIFF                                        =        2;

    /**
     * The value returned through the JavaPOS <code>ImageFormat</code> property
     * (and the constant used to set the <code>ImageFormat</code> property) to 
     * indicate the image data is in the BMP format. 
     */
    public static final int FORMAT_BMP                                         =        3;

    /**
     * The value returned through the JavaPOS <code>ImageFormat</code> property
     * (and the constant used to set the <code>ImageFormat</code> property) to 
     * indicate the image data is in the JPEG format. 
     */
    public static final int FORMAT_JPEG                                        =        4;

    /**
     * The value returned through the JavaPOS <code>ImageFormat</code> property
     * (and the constant used to set the <code>ImageFormat</code> property) to 
     * indicate the image data is in the GIF format. 
     */
    public static final int FORMAT_GIF                                         =        5;

    /**
     * The value returned through the JavaPOS <code>ImageMemoryStatus</code>
     * property to indicate the device's image memory has no images
     * stored. 
     */
    public static final int MEM_EMPTY                                          =        1;

    /**
     * The value returned through the JavaPOS <code>ImageMemoryStatus</code>
     * property to indicate the device's image memory has some images
     * stored, but still has space. 
     */
    public static final int MEM_OK                                             =        2;

    /**
     * The value returned through the JavaPOS <code>ImageMemoryStatus</code>
     * property to indicate the device's image memory is full and cannot 
     * store any more images. 
     */
    public static final int MEM_FULL                                           =        3;

    /**
     * The value returned through the JavaPOS <code>MapMode</code> property
     * (and the constant used to set the <code>MapMode</code> property) to 
     * indicate the coordinate points for the device mapped at the
     * dot level. 
     */
    public static final int MAP_MODE_DOTS                                      =        1;

    /**
     * The value returned through the JavaPOS <code>MapMode</code> property
     * (and the constant used to set the <code>MapMode</code> property) to 
     * indicate the coordinate points for the device mapped in Twips 
     * (twentieths of a point). 
     */
    public static final int MAP_MODE_TWIPS                                     =        2;

    /**
     * The value returned through the JavaPOS <code>MapMode</code> property
     * (and the constant used to set the <code>MapMode</code> property) to 
     * indicate the coordinate points for the device mapped in English
     * units. 
     */
    public static final int MAP_MODE_ENGLISH                                   =        3;

    /**
     * The value returned through the JavaPOS <code>MapMode</code> property
     * (and the constant used to set the <code>MapMode</code> property) to 
     * indicate the coordinate points for the device mapped in metric
     * units. 
     */
    public static final int MAP_MODE_METRIC                                    =        4;

    /**
     * The constant used by the JavaPOS <code>DoSlipAction</code> method to 
     * signal the beginning of a check insertion. 
     */
    public static final short SA_BEGIN_INSERTION                               =        0;

    /**
     * The constant used by the JavaPOS <code>DoSlipAction</code> method to 
     * signal the end of a check insertion. 
     */
    public static final short SA_END_INSERTION                                 =        1;

    /**
     * The constant used by the JavaPOS <code>DoSlipAction</code> method to 
     * signal the beginning of a check removal. 
     */
    public static final short SA_BEGIN_REMOVAL                                 =        2;

    /**
     * The constant used by the JavaPOS <code>DoSlipAction</code> method to 
     * signal the end of a check removal. 
     */
    public static final short SA_END_REMOVAL                                   =        3;

    /**
     * The constant used by the JavaPOS <code>ClearImage</code> method to 
     * clear all stored images in the device's image memory. 
     */
    public static final int CLEAR_ALL                                          =        1;
    
    /**
     * The constant used by the JavaPOS <code>ClearImage</code> method to 
     * clear an image in the device's image memory by its file ID. 
     */
    public static final int CLEAR_BY_FILE_ID                                   =        2;
    
    /**
     * The constant used by the JavaPOS <code>ClearImage</code> method to 
     * clear an image in the device's image memory by its file index. 
     */
    public static final int CLEAR_BY_FILE_INDEX                                =        3;

    /**
     * The constant used by the JavaPOS <code>ClearImage</code> method to 
     * clear an image in the device's image memory by its tag data. 
     */
    public static final int CLEAR_BY_IMAGE_TAG_DATA                            =        4;

    /**
     * The constant used by the JavaPOS <code>RetrieveImage</code> method to 
     * signify the retrieval request for an image in the device's image memory 
     * by its file ID. 
     */
    public static final int LOCATE_BY_FILE_ID                                  =        1;

    /**
     * The constant used by the JavaPOS <code>RetrieveImage</code> method to 
     * signify the retrieval request for an image in the device's image memory 
     * by its file index. 
     */
    public static final int LOCATE_BY_FILE_INDEX                               =        2;

    /**
     * The constant used by the JavaPOS <code>RetrieveImage</code> method to 
     * signify the retrieval request for an image in the device's image memory 
     * by its tag data. 
     */
    public static final int LOCATE_BY_IMAGE_TAG_DATA                           =        3;

    /**
     * The constant used by the JavaPOS <code>DefineCropArea</code> method
     * to signify the current cropping mode should be applied to the entire
     * image. 
     */
    public static final int CROP_AREA_ENTIRE_IMAGE                             =       -1;

    /**
     * The constant used by the JavaPOS <code>DefineCropArea</code> method to 
     * signify the device's internal cropping area information should be 
     * cleared and reset. 
     */
    public static final int CROP_AREA_RESET_ALL                                =       -2;

    /**
     * The constant used by the JavaPOS <code>DefineCropArea</code> method to 
     * signify the document should be cropped to the right edge. 
     */
    public static final int CROP_AREA_RIGHT                                    =       -1;

    /**
     * The constant used by the JavaPOS <code>DefineCropArea</code> method to 
     * signify the document should be cropped to the bottom edge. 
     */
    public static final int CROP_AREA_BOTTOM                                   =       -1;
    
    /*!< \brief no check paper present */
    public static final int STATUS_CHECK_NOT_PRESENT                           =       200;
    
    /*!< \brief check paper present */
    public static final int STATUS_CHECK_PRESENT                               =       201;
    
    /*!< \brief device has no room to continue scanning */
    public static final int STATUS_NO_ROOM                                     =       202;
    
    /*!< \brief device is not properly attached to the scanner line */
    public static final int STATUS_LINE_ERROR                                  =       203;
    
    /*!< \brief device's top cover is opened */
    public static final int STATUS_COVER_OPEN                                  =       204;
    
    /*!< \brief hardware not installed */
    public static final int STATUS_NO_CHECK_SCANNER                            =       205;

    /**
     * Document height value that asks for automatic sizing. Being negative, it can never equal a
     * real height. The same -1 is also used by CONTRAST_AUTOMATIC, CROP_AREA_ENTIRE_IMAGE,
     * CROP_AREA_RIGHT and CROP_AREA_BOTTOM, so a bare -1 only has meaning together with the
     * property or argument it was passed for.
     */
    public static final int NCR_CHK_DOC_HEIGHT_AUTOSIZE                        =        -1;

    /* Protocol Major and Minor version numbers supported for this service */
    /** 0x01 */
    public static final byte PROTOCOL_MAJOR_VERSION   =   1;

    /** 0x00 */
    public static final byte PROTOCOL_MINOR_VERSION   =   0;

}
