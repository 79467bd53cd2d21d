/*
 * Builds a modal list of diagnostic tests from DiagnosticTestInfo objects, giving each test a "Run
 * Test" button and a description label. A click or Enter on a button calls runTest. runTest may
 * first gather parameters with ParameterDialog14, then calls the owning service's runTest. It
 * shows a non-empty result in ResultsDialog14 and anything else as "Test failed". bWindowActive
 * tracks window activation and bDialogActive is set whenever a child dialog opens; together they
 * decide whether ESC closes this dialog.
 */
package com.norsarel.retail.jpos.services;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * This class is used to run the interactive CheckHealth tests for a Java implementation.
 */

public class CheckHealthDialog16 extends JDialog implements KeyListener
{

    /**
     * Pixel gap added to every row's height estimate and used as each button's inset on all sides.
     */
    private final static int RUNTEST_BUTTON_GAP = 5;
    private final static int RUNTEST_BUTTON_HEIGHT = 40;
    private final static int RUNTEST_BUTTON_WIDTH = 100;
    /**
     * Initial width only; pack() overrides it when there are two or more tests.
     */
    private final static int CH_DIALOG_WIDTH = 300;

    private ArrayList testList = null;
    private int nNumTests = 0;
    /**
     * Receives the test number, joined parameter string and timeout sum from runTest, and returns
     * the result text.
     */
    private ANCRBaseService parentService = null;
    /**
     * True from WINDOW_ACTIVATED until WINDOW_DEACTIVATED; ESC is ignored otherwise.
     */
    private boolean bWindowActive = false;
    /**
     * runTest sets this for every child dialog and only ESC clears it, so after a child closes,
     * one ESC clears it and the next disposes this dialog.
     */
    private boolean bDialogActive = false;

    public CheckHealthDialog16(ANCRBaseService s, ArrayList testList)
    {
        // Casting null to JDialog selects the constructor that takes a Dialog owner, giving a
        // modal dialog with no owner.
        super((JDialog)null, "Interactive CheckHealth", true);

        // Self-registration lets ESC on the dialog reach processKeyEvent through keyPressed.
        this.addKeyListener(this);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        parentService = s;
        this.testList = testList;
        //determine the number of test buttons we should be displaying
        nNumTests = testList.size();
        // Estimated height of 45 pixels per test, e.g. 4 tests give 180; an empty list gives 0.
        int yOffset = (nNumTests * (RUNTEST_BUTTON_HEIGHT + RUNTEST_BUTTON_GAP) );
        if(nNumTests == 1)
        {
            // A single row becomes 90 pixels instead of 45, and that size stays because one test
            // is not packed.
            yOffset *= 2;
        }
        JPanel panel = (JPanel)this.getContentPane();
        this.setSize(new Dimension(CH_DIALOG_WIDTH,yOffset));
        panel.setLayout(new GridBagLayout());
        Insets insetPadding = new Insets(RUNTEST_BUTTON_GAP,RUNTEST_BUTTON_GAP,RUNTEST_BUTTON_GAP,RUNTEST_BUTTON_GAP);
        for(int loop = 0; loop < nNumTests; loop++)
        {
            DiagnosticTestInfo t = (DiagnosticTestInfo)testList.get(loop);
            //create the button
            RunTestButton button = new RunTestButton(this,"Run Test",t);
            // The clicked button's own test is read from the event source, so the same listener
            // code serves every row.
            button.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    RunTestButton b = (RunTestButton)e.getSource();
                    runTest(b.getTestInfo());
                }
            }
            );
            // Enter on a focused button runs its test too; the other two key methods do nothing.
            button.addKeyListener(new KeyListener()
            {
                public void keyPressed(KeyEvent key)
                {
                    if(key.getKeyCode() == KeyEvent.VK_ENTER)
                    {
                        RunTestButton b = (RunTestButton)key.getSource();
                        runTest(b.getTestInfo());
                    }
                }

                public void keyReleased(KeyEvent key)
                {
                }

                public void keyTyped(KeyEvent key)
                {
                }
            }
            );
            //add to the grid

            GridBagConstraints gridConstraints = new GridBagConstraints();
            // The button fills the row's first cell; the label after it ends the row with
            // REMAINDER, so the tests stack one per line.
            gridConstraints.insets = insetPadding;
            panel.add(button,gridConstraints);

            JLabel labelDescription = new JLabel("   " + t.getTestDescription());
            gridConstraints = new GridBagConstraints();
            gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridConstraints.anchor = GridBagConstraints.WEST;
            // All extra width goes to the label column, so buttons stay at their preferred size,
            // and WEST keeps the description left-aligned.
            gridConstraints.weightx = 100;
            panel.add(labelDescription,gridConstraints);

        }

        //don't pack CheckHealth dialog if only one entry
        if(nNumTests > 1)
            pack();
        // Comes after setSize or pack, so the chosen size is the one kept.
        setResizable(false);

        // Centering must follow sizing because it reads the current size.
        centerDialog();
    }

    /**
     * Every key press on the dialog goes to processKeyEvent, where only ESC has an effect.
     */
    public void keyPressed(KeyEvent key)
    {
        processKeyEvent(key);

    }

    public void keyReleased(KeyEvent key)
    {

    }

    public void keyTyped(KeyEvent key)
    {

    }

    // ESC closes this dialog, unless it only dismisses a child dialog that was opened from here.
    protected void processKeyEvent(KeyEvent key)
    {
        if(key.getKeyCode() == KeyEvent.VK_ESCAPE && bWindowActive)
        {
            if(!bDialogActive)
            {
                dispose();
            }
            else
            {
                bDialogActive = false;
            }
        }
    }

    /**
     * Handles three event IDs itself. Activation raises the dialog, requests focus so key events
     * arrive, and enables ESC. Deactivation disables ESC, and closing disposes the dialog.
     */
    public void processWindowEvent(WindowEvent event)
    {
        if(event.getID() == WindowEvent.WINDOW_ACTIVATED)
        {
            this.toFront();
            requestFocusInWindow();
            bWindowActive = true;
        }
        else if(event.getID() == WindowEvent.WINDOW_DEACTIVATED)
        {
            bWindowActive = false;
        }
        else if(event.getID() == WindowEvent.WINDOW_CLOSING)
        {
            dispose();
        }
    }

    /**
     * Runs one test. If the test has parameters, defaults are placed in an array that is passed to
     * ParameterDialog14; afterwards the array yields the timeout sum and the separator-joined
     * string. The service is called only if getParameters returned true. Tests without parameters
     * run with an empty string and a timeout of 0.
     */
    public void runTest(DiagnosticTestInfo test)
    {
        int nTimeoutValue = 0;
        //if we have parameters to retrieve, pop up the parameter dialog
        String parameters = "";
        boolean proceed = true;
        if(test.getNumberOfParameters() > 0)
        {
            // Raised before the parameter dialog shows, so the following ESC clears this flag and
            // leaves this dialog open.
            bDialogActive = true;
            ParameterDialog14 pd = new ParameterDialog14(this,test);
            Object params[] = new Object[test.getNumberOfParameters()];
            //initialize the array with the default properties of the parameter
            for(int loop = 0; loop < params.length; loop ++)
            {
                ParameterInfo info = test.getParameter(loop);
                String s = info.getDefaultValue();
                // An empty default leaves the slot null. Type 1 is the parser's integer type and
                // type 2 its string type; an integer default that does not parse also stays null.
                if(s.length() != 0)
                {
                    //if we have a default value, set it in the parameter object
                    if(info.getType() == 1)
                    {
                        try
                        {
                            params[loop] = new Integer(s);
                        }
                        catch(NumberFormatException e)
                        {

                        }
                    }
                    else if(info.getType() == 2)
                    {
                        params[loop] = s;
                    }
                }
            }
            // Whether the test runs depends only on this; the loops below still process params.
            proceed = pd.getParameters(params);
            //sum up the parameters marked as timeout values
            for(int loop = 0; loop < params.length; loop++)
            {
                ParameterInfo info = test.getParameter(loop);
                // Only integer timeout parameters are summed, e.g. 2000 and 250 give 2250. A null
                // or non-Integer value throws inside the try and is passed over.
                if(info.isTimeout() && info.getType() == 1)
                {
                    try
                    {
                        int n = ((Integer)params[loop]).intValue();
                        nTimeoutValue += n;
                    }
                    catch(Exception e)
                    {
                        //ok to ignore these
                    }
                }
            }
            String separator = test.getParameterSeparator();
            StringBuffer parameter = new StringBuffer();
            //put the parameters back together
            //do not add a separator before the first parameter
            parameter.append(params[0]);
            // At least one slot exists here, so params[0] is safe to read. For example, {"A", 3}
            // with separator ";" becomes "A;3", and a null slot is written as "null".
            for(int loop2 = 1; loop2 < params.length; loop2 ++)
            {
                parameter.append(separator);
                parameter.append(params[loop2]);
            }
            parameters = parameter.toString();

        }
        if(proceed)
        {
            // The string the service returns selects the child dialog shown next.
            String StringResult = parentService.runTest(test.getTestNumber(), parameters, nTimeoutValue);
            // A null or empty result shows a "Test failed" box titled with the test description;
            // any other text opens ResultsDialog14. Either way bDialogActive is set first.
            if( (StringResult != null) && (StringResult.length() != 0))
            {
                bDialogActive = true;
                ResultsDialog14 rd = new ResultsDialog14(this,test,StringResult);
                rd.show();
            }
            else
            {
                bDialogActive = true;
                JOptionPane.showMessageDialog(this,"Test failed",test.getTestDescription(),JOptionPane.PLAIN_MESSAGE);
            }
        }
    }

    /**
     * Works on a copy from getSize, clamped to the screen, so oversize dialogs sit at 0 on that
     * axis; e.g. 300x90 on a 1280x1024 screen goes to (490, 467).
     */
    protected void centerDialog()
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();

        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height;

        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;

        setLocation((screenSize.width - dialogSize.width)/2,
                (screenSize.height - dialogSize.height)/2);
    }

    // We need to detect which button the check health dialog has to run a test
    private static class RunTestButton extends JButton
    {
        /**
         * The test this button triggers, read back by both listeners from the event source.
         */
        private DiagnosticTestInfo testInfo = null;
        private final CheckHealthDialog16 owner;

        public RunTestButton(CheckHealthDialog16 p, String name, DiagnosticTestInfo info)
        {
            super(name);
            owner = p;
            testInfo = info;
        }

        public DiagnosticTestInfo getTestInfo()
        {
            return testInfo;
        }
    }

}
