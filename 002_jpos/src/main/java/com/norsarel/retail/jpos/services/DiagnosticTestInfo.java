/*
 * Holds one test's number, three flags, description, and ordered lists of parameters and results,
 * filled in by DiagnosticTestFileParser as it reads a test element. The check-health dialogs read
 * it back, using getNumberOfParameters as the loop bound and getParameter to fetch each
 * ParameterInfo by position. toString renders everything as a multi-line text report.
 */
package com.norsarel.retail.jpos.services;

import java.util.ArrayList;

/**
 *This class represents the test description and various attributes for a given test in an XML file
 */
public class DiagnosticTestInfo
{
    private int nTestNumber = 0;
    private String sTestDescription = null;
    private boolean bAttended = false;
    private boolean bDestructive = false;
    /**
     * Defaults to true, but the only constructor overwrites it along with the other two flags.
     */
    private boolean bExclusiveAccess = true;
    /**
     * Null until set; the parser takes it from the Params element's separator attribute, and the
     * dialogs join parameter values with it.
     */
    private String sParameterSeparator = null;
    /**
     * Kept equal to parameterList's size by addParameter; the dialogs use it as their loop bound.
     */
    private int nParameterCount = 0;
    private ArrayList parameterList = new ArrayList();
    private String sResultSeparator = null;
    private int nResultCount = 0;
    private ArrayList resultList = new ArrayList();

    public DiagnosticTestInfo(int nTestNumber, boolean bExclusive, boolean bAttended, boolean bDestructive)
    {
        this.nTestNumber = nTestNumber;
        bExclusiveAccess = bExclusive;
        this.bAttended = bAttended;
        this.bDestructive = bDestructive;
    }

    public void setTestDescription(String s)
    {
        sTestDescription = s;
    }

    public void setParameterSeparator(String s)
    {
        sParameterSeparator = s;
    }

    public void setResultSeparator(String s)
    {
        sResultSeparator = s;
    }

    public int getTestNumber()
    {
        return nTestNumber;
    }

    public boolean isExclusive()
    {
        return bExclusiveAccess;
    }

    public boolean isAttended()
    {
        return bAttended;
    }

    public boolean isDestructive()
    {
        return bDestructive;
    }


    public String getTestDescription()
    {
        return sTestDescription;
    }

    public String getParameterSeparator()
    {
        return sParameterSeparator;
    }

    public String getResultSeparator()
    {
        return sResultSeparator;
    }

    public int getNumberOfParameters()
    {
        return nParameterCount;
    }


    public int getNumberOfResults()
    {
        return nResultCount;
    }

    public void addResult(String s)
    {
        // Inserts at index nResultCount and then increments it, so the count always matches the
        // list length; getResult accepts 0 to count minus 1.
        resultList.add(nResultCount++,s);
    }

    public String getResult(int number)
    {

        return (String) resultList.get(number);

    }

    public void addParameter(ParameterInfo info)
    {
        // Same append-and-count pattern as addResult; getParameter takes indices 0 to
        // nParameterCount minus 1.
        parameterList.add(nParameterCount++,info);
    }

    public ParameterInfo getParameter(int parameter)
    {

        return (ParameterInfo) parameterList.get(parameter);

    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Test ");
        buf.append(nTestNumber);
        buf.append(": ");
        // A description that was never set prints as "null".
        buf.append(sTestDescription);
        buf.append("\n\n    Exclusive Access = ");
        buf.append(bExclusiveAccess);
        buf.append("\n    Destructive = ");
        buf.append(bDestructive);
        buf.append("\n    Attended = ");
        buf.append(bAttended);
        buf.append("\nParameters(Separator ");
        buf.append(sParameterSeparator);
        buf.append("):\n");

        for(int loop = 0; loop < nParameterCount; loop++)
        {
            buf.append("    ");
            ParameterInfo info = (ParameterInfo) parameterList.get(loop);
            buf.append(info.getDescription());

            // Type 1 is labelled integer and type 2 String; any other type adds neither a label
            // nor a newline, so "Prompt:" follows on the same line.
            switch(info.getType())
            {

                case 1:
                    buf.append(" (integer)\n");
                    break;

                case 2:
                    buf.append(" (String)\n");
                    break;

                default:

            }

            buf.append("        Prompt:");
            buf.append(info.getPrompt());
            buf.append("\n");
            buf.append("        Default Value:");
            buf.append(info.getDefaultValue());
            buf.append("\n");
        }

        buf.append("Results (Separator ");
        buf.append(sResultSeparator);
        buf.append("):\n");

        for(int loop = 0; loop < nResultCount; loop++)
        {
            buf.append("    ");
            buf.append((String) resultList.get(loop));
            buf.append("\n");
        }
        return buf.toString();
    }


}
