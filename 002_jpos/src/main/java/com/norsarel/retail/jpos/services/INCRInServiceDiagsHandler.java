package com.norsarel.retail.jpos.services;

/**
 * The INCRInServiceDiagsHandler interface defines the set of method calls that a
 * Java implementation must support to take part in Interactive CheckHealth.
 */
public interface INCRInServiceDiagsHandler
{

    public String getName();

    public boolean getExclusiveAccess();

    public void releaseExclusiveAccess();

    public int getVersion();

    public String getDeviceCategory();

    public String getProfileName();

    public String getXMLTestDescriptionFileName();

    /**
     * Parameters arrive joined by the test's separator, "" when none, with timeout 0 when none; a
     * null or empty return is shown as failure.
     */
    public String runTest(int testNumber, String parameterList, int timeout);
}
