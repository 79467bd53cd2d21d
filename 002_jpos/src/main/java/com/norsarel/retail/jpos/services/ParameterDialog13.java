package com.norsarel.retail.jpos.services;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** <p>This class can be used to collect device test parameters from a user.  It checks the data type and will only allow</p>
 *  <p>String and Integer values to be entered.</p> 
 */
public class ParameterDialog13 extends JDialog
{
	// constants used for the dialog layout 
	private static final int BUTTON_GAP 	= 12;
	private static final int BUTTON_HEIGHT	= 40;
	private static final int BUTTON_WIDTH	= 100;
	private static final int DIALOG_WIDTH	= 300;
	private static final int DIALOG_HEIGHT	= 200;

	protected JButton backButton 		= new JButton("< Back");
	protected JButton nextButton 		= new JButton("Next >");
	protected JButton cancelButton	= new JButton("Cancel");
	protected JLabel promptLabel		= new JLabel("UI Prompt");
	protected JPanel promptPanel		= new JPanel();
	protected JTextField inputField 	= new JTextField();
	
	protected DiagnosticTestInfo testInfo;
	private int nNumParms;
	private int nCurrentParameter;
	private boolean bDone = false;
	private Object[] aParameters;
	private boolean bWindowActive;
	
	/** Constructs a new dialog.
	 *  @param parentDialog The dialog that this display should be modal to.
	 *  @param testInfoObject The DiagnosticTestInfo file that contains the parameters we are prompting for.	
	 */
	public ParameterDialog13(JDialog parentDialog, DiagnosticTestInfo testInfoObject)
	{
		// Modal, so show() in getParameters blocks until the dialog is hidden or disposed.
		super(parentDialog, testInfoObject.getTestDescription(), true);
		
		
		testInfo = testInfoObject;
		nNumParms = testInfo.getNumberOfParameters();
		
		JPanel contentPane = (JPanel) getContentPane();
		
		setSize( new Dimension( DIALOG_WIDTH, DIALOG_HEIGHT));
		
		// add listeners for action events
		backButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e){ clickBackButton(); }
		});

		// Enter on a focused button does the same as clicking it.
		backButton.addKeyListener( new KeyListener()
		{
			public void keyPressed( KeyEvent kEvent )
			{
				if( kEvent.getKeyCode() == KeyEvent.VK_ENTER)
					clickBackButton();
			}
			
			public void keyReleased( KeyEvent kEvent ){}
			public void keyTyped( KeyEvent kEvent ){}
		});		

		nextButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e){ clickNextButton(); }
		});
		
		nextButton.addKeyListener( new KeyListener()
		{
			public void keyPressed( KeyEvent kEvent )
			{
				if( kEvent.getKeyCode() == KeyEvent.VK_ENTER)
					clickNextButton();
			}
			
			public void keyReleased( KeyEvent kEvent ){}
			public void keyTyped( KeyEvent kEvent ){}
		});

		cancelButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e){ clickCancelButton(); }
		});
		
		cancelButton.addKeyListener( new KeyListener()
		{
			public void keyPressed( KeyEvent kEvent )
			{
				if( kEvent.getKeyCode() == KeyEvent.VK_ENTER)
					clickCancelButton();
			}
			
			public void keyReleased( KeyEvent kEvent ){}
			public void keyTyped( KeyEvent kEvent ){}
		});

		
		contentPane.setLayout( new BorderLayout() );
		
		// button panel 
		JPanel buttonPanel 	= new JPanel();
		JPanel dataPanel	= new JPanel();
		
		
		dataPanel.setLayout( new BorderLayout());
		promptLabel.setSize( new Dimension( DIALOG_WIDTH, BUTTON_HEIGHT * 2));
		inputField.setSize( new Dimension( DIALOG_WIDTH, BUTTON_HEIGHT));
				
		dataPanel.add( new JLabel("   "), BorderLayout.NORTH);
		promptPanel.setLayout( new FlowLayout(FlowLayout.CENTER) );
		promptPanel.add( promptLabel );
		dataPanel.add( promptPanel, BorderLayout.CENTER);
		dataPanel.add( inputField, BorderLayout.SOUTH );
		
		
		// add action buttons 
		buttonPanel.setLayout( new FlowLayout(FlowLayout.CENTER, BUTTON_GAP, 0));
		// Explicit indices fix the order Back, Next, Cancel.
		buttonPanel.add( backButton, 0);
		buttonPanel.add( nextButton, 1);
		buttonPanel.add( cancelButton, 2);
		
		// add panels 
		contentPane.add( dataPanel, BorderLayout.NORTH );
		contentPane.add( buttonPanel, BorderLayout.SOUTH);
		
		// Must follow setSize, since centering uses the current size.
		centerDialog();
	}
	
	
	
	/** Handle pressing the ESC key to cancel the dialog */
	public void processKeyEvent( KeyEvent e)
	{
		// ESC is honoured only while the window is active; disposing leaves bDone unchanged.
		if( e.getKeyCode() == KeyEvent.VK_ESCAPE && bWindowActive == true )
			dispose();
	}


	public void processWindowEvent( WindowEvent e)
	{
		// Closing the window disposes it without collecting the current field, so the result is
		// false unless Finish was already reached.
		if( e.getID() == WindowEvent.WINDOW_ACTIVATED )
			bWindowActive = true;
		else if( e.getID() == WindowEvent.WINDOW_DEACTIVATED )
			bWindowActive = false;
		else if( e.getID() == WindowEvent.WINDOW_CLOSING )
			dispose();
	}
	

	
	
	/** Runs the parameter collection dialog. 
	 *  @param objValueArray Array of objects to be filled with parameter values
	 *  @return true if the user collected the parameters or false otherwise.
	 */
	public boolean getParameters( Object[] objValueArray )
	{
		// The array is filled in place and needs at least one slot per parameter; non-null entries
		// are shown as starting values.
		aParameters = objValueArray;
		
		// With no parameters the dialog never shows, and a fresh dialog returns false.
		if( testInfo.getNumberOfParameters() > 0 )
		{
			// show the dialog 
			nCurrentParameter = 0;
			showParameter();
			show();
		}
		
		return bDone;
	}
	
	
	
	protected void showParameter()
	{
		backButton.setEnabled( nCurrentParameter != 0);
		// On the last parameter Next becomes Finish.
		nextButton.setText( nCurrentParameter == nNumParms - 1 ? "Finish" : "Next >");
		
		ParameterInfo parmInfo = testInfo.getParameter( nCurrentParameter );
		StringBuffer sbPrompt = new StringBuffer();
		
		sbPrompt.append( parmInfo.getPrompt() );
		// Type 1 is an integer; every other type is treated as a string.
		sbPrompt.append( parmInfo.getType() == 1 ? " [Integer]" : " [String]");
		
		promptLabel.setText( sbPrompt.toString() );
		inputField.setText( aParameters[ nCurrentParameter ] == null ? "" : aParameters[ nCurrentParameter ].toString());
		inputField.requestFocus();
		inputField.getCaret().setVisible( true );
	}
	
	
	
	protected void clickBackButton()
	{
		// go back to the previous parameter 
		if( nCurrentParameter > 0 )
		{
			nCurrentParameter--;
			showParameter();
		}
	}
	
	
	
	protected void clickNextButton()
	{
		// check to see that the value entered is valid 
		if( inputField.getText().length() == 0 )
		{
			JOptionPane.showMessageDialog( this, "Please enter a value for this parameter", "Error", JOptionPane.ERROR_MESSAGE );
			inputField.requestFocus();
		}
		else
		{
			// check to see that the data type they entered is valid. 
			boolean bValueIsValid = true;
			String szInputValue = inputField.getText();
			
			if( testInfo.getParameter( nCurrentParameter ).getType() == 1 )
			{
				try
				{
					// Parsed as a signed decimal integer; on failure the slot keeps its previous
					// value.
					aParameters[ nCurrentParameter ] = new Integer(szInputValue);
				}
				catch( NumberFormatException n )
				{
					bValueIsValid = false;
					JOptionPane.showMessageDialog( this, "Please specify an integer value", "Invalid parameter", JOptionPane.ERROR_MESSAGE );
					inputField.requestFocus();
				}
			}
			else
				aParameters[ nCurrentParameter ] = szInputValue;
		
			// if the value was valid, then go to the next parameter
			if(bValueIsValid )
			{
				// bDone becomes true only when the last parameter is accepted; hide() then lets
				// show() return in getParameters.
				bDone = nCurrentParameter == nNumParms - 1;
				if( bDone )
					hide();
				else
				{
					nCurrentParameter++;
					showParameter();
				}
			}
		}
	}
	
	
	
	protected void clickCancelButton()
	{
		// Leaves bDone as last set, which is false unless Finish was already reached.
		hide();
	}
	
	
	
	
	
	protected void centerDialog()
	{
		// Place the dialog in the middle of the screen
		
		Dimension  screenSize	= Toolkit.getDefaultToolkit().getScreenSize();
		Dimension  dialogSize	= getSize();
		
		// A dialog larger than the screen is clamped so the location is never negative; a 300x200
		// dialog on a 1024x768 screen lands at (362, 284).
		if( dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height;
		if( dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;
		
		setLocation( (screenSize.width - dialogSize.width ) / 2, (screenSize.height - dialogSize.height) / 2);
	}
}
