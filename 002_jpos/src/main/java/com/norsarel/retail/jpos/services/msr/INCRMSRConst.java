package com.norsarel.retail.jpos.services.msr;

/** INCRMSRConst
 *   - contains NCR specific constants for
 *   the MSR Extension Properties.
 */
public interface INCRMSRConst
{
    /**
     * NCR_EMSR_MSRDETECT (300) error code is thrown when
     * the Msr is detecting either a magstripe or the absence of one.
     * The MSR extension property DetectMsr must be set to false
     * before continuing with the operation.
     */
    static final int    NCR_EMSR_MSRDETECT   = 300;
    /**
     * NCR_EMSR_NODEVICE (301) error code is thrown when
     * the Msr extension property DetectMsr is set to true,
     * but there is no device connected.  The Msr
     * extension property DetectMsr must be set to false
     * before continuing with the operation.
     */
    static final int    NCR_EMSR_NODEVICE    = 301;
}
