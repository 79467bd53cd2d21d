package com.norsarel.retail.jpos.services.checkscanner;

/**
 * Additional constants required for the JOPS Check Scanner Service object
 */
public interface INCRCheckScannerConst
{
    /**
     * <code>DirectIO</code> request to set a new value for the JavaPOS
     * property <code>ThresholdLevel</code>.
     * 
     */
    public static final int NCRDIO_CHKSCAN_SET_THRESHOLD_LEVEL             =   301;

    /**
     * <code>DirectIO</code> request to read the current value for the 
     * new JavaPOS Check Scanner Service property <code>ThresholdLevel</code>.
     * 
     */
    public static final int NCRDIO_CHKSCAN_READ_THRESHOLD_LEVEL            =   302;

    /**
     * <code>DirectIO</code> request to get device information from the
     * CCL server side component.
     * 
     */
    public static final int NCRDIO_DEVICE_GET_CCL_DATA                     =   401;

    /**
     * Extended error value for a line error. It sits in the 10300 range, away from the DirectIO
     * request numbers and from the 200-range STATUS_ values of the model layer constants, so the
     * three sets cannot be confused.
     */
    public static final int NCR_ECHK_LINE_ERROR                               =   10301;

    /**
     * Extended error value for an open cover, one above NCR_ECHK_LINE_ERROR.
     */
    public static final int NCR_ECHK_COVER_OPEN                               =   10302;

}
