package com.norsarel.retail.jpos.services;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 *This class is used to parse XML test definition files.
 */

public class DiagnosticTestFileParser extends DefaultHandler
{
    private static final String ATTR_NUMBER = "number";
    private static final String ATTR_ATTENDED = "attended";
    private static final String ATTR_DESTRUCTIVE = "destructive";
    private static final String ATTR_EXCLUSIVE_ACCESS = "exclusiveAccess";
    private static final String ATTR_SEPARATOR = "separator";
    private static final String ATTR_PARAM_TYPE = "paramType";
    private static final String ATTR_PARAM_DEFAULT_VALUE = "defaultValue";
    private static final String ATTR_PARAM_TIMEOUT = "isTimeout";

    private static final int STATE_TEST = 1;
    private static final int STATE_PARAMETERS = 2;
    private static final int STATE_RESULTS = 3;

    // These variables persist between startElement and endElement or characters events
    private DiagnosticTestInfo testInfo = null;
    private ParameterInfo paramInfo = null;
    private ArrayList testList = null;
    private int nNumTests = 0;
    private int nState = STATE_TEST;
    private String sElement = null;
    private StringBuffer sText = new StringBuffer();
    private String sXMLFile;
    boolean bParsedOK;

    public DiagnosticTestFileParser()
    {
    }

    /**
     * Parses the file twice: first only with the error handler, then as content handler to add
     * tests to the list. Returns true only when the second pass completes.
     */
    public boolean parseFile(String xmlfile, ArrayList list)
    {
        bParsedOK = false;
        testList = list;
        sXMLFile = xmlfile;
        XMLReader xr = new SAXParser();
        try
        {
            // Validation makes the parser report grammar errors to the handlers below.
            xr.setFeature("http://xml.org/sax/features/validation",true);
            xr.setFeature("http://xml.org/sax/features/namespaces",true);
            // External general entities are not read into the document.
            xr.setFeature("http://xml.org/sax/features/external-general-entities",false);
        }
        catch(SAXException e)
        {
            // A parser that rejects any of these features fails the whole call.
            return false;
        }
        //first pass only validates the file
        xr.setErrorHandler(this);
        try
        {
            bParsedOK = true;
            xr.parse(xmlfile);
        }
        catch(SAXException e)
        {
            bParsedOK = false;
        }
        catch(IOException e)
        {
            bParsedOK = false;
        }
        //if we have parsed the file correctly ,
        if(bParsedOK)
        {
            //set ourselves as the content handler.
            xr.setErrorHandler(null);
            xr.setContentHandler(this);
            // Reset so only a completed second pass returns true.
            bParsedOK = false;
            try
            {
                xr.parse(xmlfile);
                bParsedOK = true;
            }
            catch(SAXException e)
            {
            }
            catch(IOException e)
            {
            }
        }
        return bParsedOK;
    }

    /**Used to set the basic attributes of a test..
     */
    private DiagnosticTestInfo processTestAttributes(Attributes attrs)
    {
        boolean bExclusive = true;
        boolean bDestructive = true;
        boolean bAttended = true;
        int nTestNumber = 0;

        // The number attribute must be present and numeric.
        nTestNumber = Integer.parseInt(attrs.getValue(attrs.getIndex("",ATTR_NUMBER)));

        //anything other than Yes in these attributes means false
        bExclusive = attrs.getValue(attrs.getIndex("",ATTR_EXCLUSIVE_ACCESS)).equalsIgnoreCase("yes");
        bDestructive = attrs.getValue(attrs.getIndex("",ATTR_DESTRUCTIVE)).equalsIgnoreCase("yes");
        bAttended = attrs.getValue(attrs.getIndex("",ATTR_ATTENDED)).equalsIgnoreCase("yes");
        // Constructor order is number, exclusive, attended, destructive.
        return new DiagnosticTestInfo(nTestNumber,bExclusive,bAttended,bDestructive);

    }

    // SAX Error Handler
    public void error(SAXParseException e)
    {
        errorOccurred(e);
    }

    // SAX Error Handler
    public void fatalError(SAXParseException e)
    {
        errorOccurred(e);
    }

    // SAX Error Handler
    public void warning(SAXParseException e)
    {
        errorOccurred(e);
    }

    // This method is called by the appropriate SAX Error Handler methods.
    // It pops up an error dialog and indicates that parsing the file failed.
    private void errorOccurred(SAXParseException e)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("File ");
        buf.append(sXMLFile);
        buf.append("\n");
        buf.append("Line ");
        buf.append(e.getLineNumber());
        buf.append("\n");
        buf.append("Column ");
        buf.append(e.getColumnNumber());
        buf.append("\n");
        buf.append("\n");
        buf.append(e.toString());
        // The message dialog is modal, so parsing waits until it is dismissed.
        JOptionPane.showMessageDialog(null, buf, "Parsing Error", JOptionPane.ERROR_MESSAGE);
        bParsedOK = false;
    }

    /**SAX content handler method. This method gets called when the SAX parser encounters an opening element
     * @see endElement
     */
    public void startElement(String namespace, String elementName, String qualifiedName, Attributes attrs)
    {

        // characters() uses this element name to route text; endElement clears it.
        sElement = elementName;
        sText.setLength(0);
        if(elementName.equals("Test"))
        {
            // Resetting the state sends the next Desc text to the test description.
            nState = STATE_TEST;
            testInfo = processTestAttributes(attrs);

        }
        else if(elementName.equals("Params"))
        {
            nState = STATE_PARAMETERS;
            int index = attrs.getIndex("",ATTR_SEPARATOR);
            // A Params element must come inside a Test, since it writes to the current testInfo.
            testInfo.setParameterSeparator(attrs.getValue(index));
        }
        else if(elementName.equals("Param"))
        {
            // Type 1 is integer; any other paramType text gives type 2.
            int type = 2;
            int index = attrs.getIndex("",ATTR_PARAM_TYPE);
            String typeText = attrs.getValue(index);
            if(typeText.equalsIgnoreCase("integer"))
            {
                type = 1;
            }
            else
            {
                type = 2;
            }
            String defaultValue = "";
            index = attrs.getIndex("",ATTR_PARAM_DEFAULT_VALUE);
            if(index != -1)
            {
                defaultValue = attrs.getValue(index);
            }
            //optional attribute, indicating that the parameter is a timeout
            index = attrs.getIndex("",ATTR_PARAM_TIMEOUT);
            boolean isTimeout = false;
            //if any other letter is in this attribute, set it to false.
            if(index != -1)
            {
                isTimeout = (attrs.getValue(index).equalsIgnoreCase("yes"))?true:false;
            }
            // This parameter is attached to the test at the matching end tag.
            paramInfo = new ParameterInfo(type,defaultValue,isTimeout);
        }
        else if(elementName.equals("Results"))
        {
            nState = STATE_RESULTS;
            int index = attrs.getIndex("",ATTR_SEPARATOR);
            testInfo.setResultSeparator(attrs.getValue(index));
        }

    }

    /**SAX content handler method. This method gets called when the SAX parser encounters a closing element
     * Adds a test to the testList and increments the number of tests if /Test is encountered
     * @see startElement
     */
    public void endElement(String namespace, String elementName, String qualifiedName)
    {
        // Cleared so text after a closing tag is not taken as Desc or UIPrompt content.
        sElement = "";
        String description = sText.toString();
        sText.setLength(0);
        if(elementName.equals("Desc"))
        {
            if(nState == STATE_TEST)
                testInfo.setTestDescription(description);
            else if(nState == STATE_PARAMETERS)
                paramInfo.setDescription(description);
            // Each Desc inside Results adds one result, in file order.
            if(nState == STATE_RESULTS)
                testInfo.addResult(description);
        }
        else if(elementName.equals("UIPrompt"))
        {
            if(nState == STATE_PARAMETERS)
            {
                paramInfo.setPrompt(description);
            }
        }
        else if(elementName.equals("Test"))
        {
            // Inserting at the running count appends in file order when the list starts empty.
            testList.add(nNumTests,testInfo);
            nNumTests++;
        }
        else if(elementName.equals("Param"))
        {
            testInfo.addParameter(paramInfo);
        }
    }

    /**SAX content handler method. Returns the characters/description for a given element.
     * @see startElement
     */
    public void characters(char[] ch, int start, int length)
    {
        // SAX may split one element's text across several calls; the chunks are joined and used at the end tag.
        if(sElement.equals("Desc") || sElement.equals("UIPrompt"))
        {
            sText.append(ch, start, length);
        }
    }
}
