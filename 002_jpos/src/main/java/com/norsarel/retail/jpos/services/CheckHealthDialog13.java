package com.norsarel.retail.jpos.services;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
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

/**********************************************************************
 * CheckHealthDialog13
 *
 * This class displays a dialog used to perform interactive check health tests.
 *
 *********************************************************************/
public class CheckHealthDialog13 extends JDialog
{
	private static final int RUNTEST_BUTTON_GAP = 12;		// 12 pixels between each run test button
	private static final int RUNTEST_BUTTON_HEIGHT = 40;	// height of each run test button in pixels
	private static final int RUNTEST_BUTTON_WIDTH = 100;		// width of the run test button
	private static final int CH_DIALOG_WIDTH = 300;			// fixed width of this dialog
														
	private ArrayList testList;						// list of tests defined for this device
	private int nNumTests = 0;					// number of tests
	private ANCRBaseService parentService;
	private boolean bWindowActive;
	private boolean bDialogActive;
	
	/********************************************************************
	 * CheckHealthDialog13
	 * 
	 * Class constructor.  
	 * 
	 * @param parent  - service implementation requesting dialog
	 * @param tests		a list of defined check health test to be performed
	 *
	 *******************************************************************/
	public CheckHealthDialog13(ANCRBaseService parent, ArrayList tests)
	{
		// The dialog is modal and has no owner frame. The constructor only builds and positions it
		// and never shows it.
		super((Frame)null, "Interactive CheckHealth", true);
		parentService = parent;
		testList = tests;
		nNumTests = tests.size();

		// Each test takes one button height plus one gap. For example, 3 tests give 3*(40+12)=156
		// px, and a single test is doubled from 52 to 104 px.
		int height = (nNumTests * (RUNTEST_BUTTON_HEIGHT+RUNTEST_BUTTON_GAP));
		if( nNumTests == 1 )
			height *= 2;

		// The description column gets the remaining width: 300-100=200 px.
		int width = CH_DIALOG_WIDTH - RUNTEST_BUTTON_WIDTH;
		
		JPanel top = (JPanel)getContentPane();
		this.setSize(new Dimension(CH_DIALOG_WIDTH, height));

		// Panel layout will contain two areas; one containing the run buttons, and
		// a second area containing the test description.
		top.setLayout( new BorderLayout() );
		JPanel bLeft = new JPanel();
		bLeft.setPreferredSize( new Dimension(RUNTEST_BUTTON_WIDTH, height) );
		JPanel bRight = new JPanel();
		bRight.setPreferredSize( new Dimension(width, height) );
		bLeft.setLayout( new GridLayout(nNumTests, 1, 0, RUNTEST_BUTTON_GAP));
		bRight.setLayout( new GridLayout(nNumTests, 1, 0, RUNTEST_BUTTON_GAP));

		// add a run button and test description for each interactive test
		for (int i=0; i < nNumTests; ++i)
		{
			// Each element of tests must be a DiagnosticTestInfo, or the cast throws.
			DiagnosticTestInfo info = (DiagnosticTestInfo)testList.get(i);
			JLabel l = new JLabel("   " + info.getTestDescription());
			// Adding labels and buttons at the same index i keeps row i of both grids on the same
			// test.
			bRight.add(l, i);
			RunTestButton b = new RunTestButton(this, "Run Test", info);
			b.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						// The button carries its own test info, so the same handler code serves
						// every row.
						runTest(((RunTestButton)event.getSource()).getTestInfo());						
					}
				}
			);
			b.addKeyListener( new KeyListener()
					{
						public void keyPressed(KeyEvent event)
						{
							// Enter on a focused button runs its test, like a click.
							if (event.getKeyCode() == KeyEvent.VK_ENTER)
							{
								runTest(((RunTestButton)event.getSource()).getTestInfo());						
							}
						}

						public void keyReleased(KeyEvent event)
						{
							// do nothing
						}

						public void keyTyped(KeyEvent event)
						{
							// do nothing
						}
					}
			);
			bLeft.add(b, i);
		}

		top.add(new JLabel("   "), BorderLayout.NORTH);
		top.add(new JLabel("   "), BorderLayout.SOUTH);
		top.add(bLeft, BorderLayout.WEST);
		top.add(bRight, BorderLayout.CENTER);
		centerDialog();
	}

	/********************************************************************
	 * void processKeyEvent(KeyEvent e)
	 * 
	 * This will allow the window to be closed from the keyboard, by
	 * invoking dispose().
	 * 
	 * @param e KeyEvent forwarded from the operating system
	 *******************************************************************/
	public void processKeyEvent(KeyEvent e)
	{
		// Detect ESC key to close dialog
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE && bWindowActive == true)
		{
			// If a child dialog is open, some OS automatically close
			// this dialog, while others do not.  In the latter case,
			// closing this dialog will cause an escape event that
			// we do NOT want to process.
			
			if (bDialogActive == false)
				this.dispose();
			else
				bDialogActive = false;
		}
	}

	/********************************************************************
	 * void processWindowEvent(WindowEvent e)
	 * 
	 * Monitor window events to track activation and handle closing
	 * 
	 * @param e		WindowEvent forwarded from the operating system
	 *******************************************************************/
	public void processWindowEvent(WindowEvent e)
	{
		// if activated, mark the window active
		if (e.getID() == WindowEvent.WINDOW_ACTIVATED)
			bWindowActive = true;

		else
		// if deactivated, mark the window inactive
		if (e.getID() == WindowEvent.WINDOW_DEACTIVATED)
			bWindowActive = false;
		
		else
		// if this window is closing (by whatever means), dispose it
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			this.dispose();
	}

	/********************************************************************
	 * void runTest(DiagnosticTestInfo info)
	 * 
	 * Requests a parameter dialog if required and initiates the check health test.
	 *******************************************************************/
	public void runTest(DiagnosticTestInfo info)
	{
		// If the test requires parameters, request from user by displaying
		// a parameter dialog.
		boolean bProceed = true;
		// The timeout stays 0 when there are no parameters or none is flagged as a timeout.
		int nTotalTimeout = 0;
		String sParameters;

		if (info.getNumberOfParameters() > 0)
		{
			// Determine number of parameters
			bDialogActive = true;
			// bDialogActive is set before the parameter dialog opens, so an Escape left over from
			// closing that dialog does not dispose this one.
			ParameterDialog13 dlg = new ParameterDialog13(this, info);
			int nParameters = info.getNumberOfParameters();
			Object parameters[] = new Object[nParameters];

			// set default values of the parameters if they exist
			for (int i=0; i < nParameters; i++)
			{
				ParameterInfo pInfo = info.getParameter(i);

				String value = pInfo.getDefaultValue();
				// An empty default leaves the slot null. An integer default that does not parse is
				// also left null.
				if (value.length() != 0)
				{
					// type 1: integer parameter
					if (pInfo.getType() == 1)
					{
						try
						{
							Integer j = new Integer(value);
							parameters[i] = j;
						}
						catch (NumberFormatException e)
						{
						}
					}

					else
					// type 2: text parameter
					if (pInfo.getType() == 2)
						parameters[i] = value;
				}
			}
			
			// get the parameters from the user
			bProceed = dlg.getParameters(parameters);

			// get any timeout value from the parameters for modal waiting.
			for (int i=0; i < nParameters; i++)
			{
				ParameterInfo pInfo = info.getParameter(i);
				if (pInfo.isTimeout() && pInfo.getType() == 1)
				{
					try
					{
						// All integer timeout parameters are summed, for example 3000 and 2000
						// give 5000. A null or non-Integer value is skipped by the catch.
						nTotalTimeout += ((Integer)parameters[i]).intValue();
					}
					catch (Exception e)
					{
					}
				}
			}

			// Convert all the parameters into a string to pass to the command handler
			String sep = info.getParameterSeparator();
			StringBuffer buffer = new StringBuffer();
			// Parameters are joined with the separator, for example 5 and "abc" with "," give
			// "5,abc". A null slot is appended as the text "null".
			buffer.append(parameters[0]);
			for (int i=1; i < nParameters; ++i)
			{
				buffer.append(sep);
				buffer.append(parameters[i]);
			}
			sParameters = buffer.toString();
		}
		else
		{
			// With no parameters, the test receives an empty parameter string.
			sParameters = new String();
		}

		// run the test
		if (bProceed)
		{
			String result;
			// A null or empty result is treated as a failed test.
			result = parentService.runTest(info.getTestNumber(), sParameters, nTotalTimeout);

			// Display results to the user in a results dialog if there were any
			// returned results.  If not, function was unsuccessful.
			if (result != null && result.length() != 0)
			{
				// The flag is set before each child dialog, for the same Escape handling as the
				// parameter dialog.
				bDialogActive = true;
				ResultsDialog13 resultsDlg = new ResultsDialog13(this, info, result);
				resultsDlg.show();
			}
			else
			{
				bDialogActive = true;
				JOptionPane.showMessageDialog(this, "Test failed", info.getTestDescription(), JOptionPane.PLAIN_MESSAGE);
			}
		}
	}
	
	/************************************************************************
	 * centerDialog()
	 * 
	 * This method will center this dialog on the desktop.
	 ************************************************************************/
	protected void centerDialog()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();

		// The size is clamped to the screen so the centered location never goes negative.
		if (frameSize.height > screenSize.height)
		{
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width)
		{
			frameSize.width = screenSize.width;
		}
		this.setLocation((screenSize.width - frameSize.width) / 2,
						 (screenSize.height - frameSize.height) / 2);
	}
	
	// -----------------------------------------------------------
	// Class to represent buttons used to run check health test.
	// Buttons contain a reference to the internal check health
	// test data.
	//------------------------------------------------------------
	private static class RunTestButton extends JButton
	{
		private DiagnosticTestInfo testInfo;
		private final CheckHealthDialog13 dialog;

		public RunTestButton(CheckHealthDialog13 dialog, String label, DiagnosticTestInfo info)
		{
			super(label);
			this.dialog = dialog;
			testInfo = info;
		}

		public DiagnosticTestInfo getTestInfo()
		{
			return testInfo;
		}
	}
}
