/*
 * Collects a value for each parameter of a diagnostic test through a modal dialog that shows one
 * prompt at a time, like a wizard. A caller passes an array to getParameters, which starts at the
 * first parameter and blocks in show() until the dialog is hidden or disposed. Next checks the
 * typed text and stores it in the array slot for the current index, and Back steps to the previous
 * index. The shared nCurrentParameter drives showParameter, which rebuilds the prompt, the button
 * states and the field text. bDone turns true only when the last parameter is accepted, and
 * getParameters returns it.
 */
package com.norsarel.retail.jpos.services;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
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

/**
 *
 * Dialog that prompts the user for the parameters of a diagnostic test
 *
 */
public class ParameterDialog14 extends JDialog implements KeyListener
{
   private static final int               BUTTON_GAP         = 12;
   private static final int               BUTTON_HEIGHT      = 40;
   private static final int               BUTTON_WIDTH       = 100;

   /**
    * The base content is 300 by 200 pixels, and the constructor adds DIALOG_WIDTH_PAD, so the
    * window starts 320 pixels wide.
    */
   private static final int               DIALOG_WIDTH       = 3 * BUTTON_WIDTH;
   private static final int               DIALOG_HEIGHT      = BUTTON_HEIGHT * 5;
   private static final int               DIALOG_WIDTH_PAD   = 20;

   protected JButton                      backButton         = new JButton("< Back");
   protected JButton                      nextButton         = new JButton("Next >");
   protected JButton                      cancelButton       = new JButton("Cancel");

   protected JLabel                       promptLabel        = new JLabel("UI Prompt");
   protected JPanel                       promptPanel        = new JPanel();
   protected JTextField                   inputField         = new JTextField();

   protected DiagnosticTestInfo           testInfo;

   /**
    * Read once from testInfo in the constructor; showParameter and clickNextButton compare the
    * index against it to find the last step.
    */
   private int                            nNumParms;
   /**
    * Zero-based index of the parameter on screen, kept between 0 and nNumParms - 1 by the Back and
    * Next handlers.
    */
   private int                            nCurrentParameter;
   /**
    * Set only by clickNextButton; it stays false when the user cancels or closes before the last
    * value is accepted.
    */
   private boolean                        bDone              = false;
   /**
    * The caller's array, written in place: slot i receives the value for parameter i, so it needs
    * at least nNumParms elements.
    */
   private Object[]                       aParameters;
   /**
    * Lets Escape close the dialog only while it is the active window.
    */
   private boolean                        bWindowActive;

   public ParameterDialog14( JDialog parent, DiagnosticTestInfo testInfo)
   {
      super(parent, testInfo.getTestDescription(), true);
      // The dialog hears its own key presses and passes them to processKeyEvent for Escape
      // handling.
      this.addKeyListener((KeyListener)this);
      this.setDefaultCloseOperation(2);
      this.testInfo = testInfo;

      nNumParms = testInfo.getNumberOfParameters();

      JPanel contentPane = (JPanel)getContentPane();
      this.setSize(new Dimension(DIALOG_WIDTH+DIALOG_WIDTH_PAD, DIALOG_HEIGHT));

      backButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            clickBackButton();
         }
      });
      // Enter on a focused button does the same as clicking it; Next and Cancel are wired the same
      // way below.
      backButton.addKeyListener(new KeyListener()
      {
         public void keyPressed(KeyEvent e)
         {
            if (e.getKeyCode()== KeyEvent.VK_ENTER)
            {
               clickBackButton();
            }
         }

         public void keyReleased(KeyEvent e)
         {

         }

         public void keyTyped(KeyEvent e)
         {

         }

      });


      nextButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            clickNextButton();
         }
      });

      nextButton.addKeyListener(new KeyListener()
      {
         public void keyPressed(KeyEvent e)
         {
            if (e.getKeyCode()== KeyEvent.VK_ENTER)
            {
               clickNextButton();
            }
         }

         public void keyReleased(KeyEvent e)
         {

         }

         public void keyTyped(KeyEvent e)
         {

         }

      });
      cancelButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            clickCancelButton();
         }
      });

      cancelButton.addKeyListener(new KeyListener()
      {
         public void keyPressed(KeyEvent e)
         {
            if (e.getKeyCode()== KeyEvent.VK_ENTER)
            {
               clickCancelButton();
            }
         }

         public void keyReleased(KeyEvent e)
         {

         }

         public void keyTyped(KeyEvent e)
         {

         }

      });

      contentPane.setLayout(new BorderLayout());

      JPanel buttonPanel = new JPanel();
      JPanel inputPanel = new JPanel();
      inputPanel.setLayout(new BorderLayout());
      promptLabel.setSize(new Dimension(DIALOG_WIDTH, BUTTON_HEIGHT * 2));
      inputField.setSize(new Dimension(DIALOG_WIDTH, BUTTON_HEIGHT));

      // The blank label adds a spacer row above the prompt.
      inputPanel.add(new JLabel("   "), BorderLayout.NORTH);
      promptPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
      promptPanel.add(promptLabel);
      inputPanel.add(promptPanel, BorderLayout.CENTER);
      inputPanel.add(inputField, BorderLayout.SOUTH);

      buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, BUTTON_GAP, 0));

      buttonPanel.add(backButton, 0);
      buttonPanel.add(nextButton, 1);
      buttonPanel.add(cancelButton, 2);

      contentPane.add(inputPanel, BorderLayout.NORTH);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);

      // Centering uses the starting 320 by 200 size, and widening the window later in
      // showParameter does not center it again.
      centerDialog();

      this.setResizable(false);
   }

   public void keyPressed(KeyEvent keyEvent)
   {
      this.processKeyEvent(keyEvent);
   }

   public void keyReleased(KeyEvent arg0)
   {

   }

   public void keyTyped(KeyEvent arg0)
   {

   }

   /**
    * Called from keyPressed as well as by the component itself; keys other than Escape are
    * ignored.
    */
   public void processKeyEvent(KeyEvent keyEvent)
   {
      // Close the window when user enters the Esc key
      if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE && bWindowActive == true)
      {
         this.dispose();
      }
   }

   // Process the window events to determine whether the window is active or not
   public void processWindowEvent(WindowEvent windowEvent)
   {
      if (windowEvent.getID() == WindowEvent.WINDOW_ACTIVATED)
      {
         // Taking focus on activation lets key presses reach this dialog's own key listener.
         this.requestFocusInWindow();
         bWindowActive = true;
      }
      else if (windowEvent.getID() == WindowEvent.WINDOW_DEACTIVATED)
      {
         bWindowActive = false;
      }
      else if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING)
      {
         // Disposing ends the modal show() in getParameters and leaves bDone unchanged.
         this.dispose();
      }
   }
   /**
    * When the test has no parameters, this returns false at once without showing anything, because
    * bDone starts false. Otherwise show() returns only after Finish, Cancel, Escape or closing
    * ends the dialog.
    */
   public boolean getParameters(Object[] aParameters)
   {
      this.aParameters = aParameters;

      if (testInfo.getNumberOfParameters() > 0)
      {
         nCurrentParameter = 0;
         showParameter();
         this.show();
      }

      return bDone;
   }

   protected void showParameter()
   {
      // Back is disabled on the first parameter, and Next reads "Finish" on the last one, e.g. at
      // index 2 when there are three parameters.
      backButton.setEnabled(nCurrentParameter != 0);
      nextButton.setText(nCurrentParameter == (nNumParms - 1) ? "Finish" : "Next >");

      ParameterInfo parameter = testInfo.getParameter(nCurrentParameter);
      StringBuffer prompt = new StringBuffer();
      prompt.append(parameter.getPrompt());
      // The type tag is added to the prompt, so an integer parameter with the prompt "Count" reads
      // "Count [Integer]"; any type other than PARAM_TYPE_INT is tagged as a string.
      prompt.append((parameter.getType() == ParameterInfo.PARAM_TYPE_INT)
            ? " [Integer]" : " [String]");
      promptLabel.setText(prompt.toString());

      // If necessary, resize window to fit in prompt
      FontMetrics metrics = promptLabel.getFontMetrics(promptLabel.getFont());
      int nWidth = metrics.stringWidth(prompt.toString());

      // The window only grows: a prompt 350 pixels wide makes it 370 wide, and later shorter
      // prompts keep that width.
      if(nWidth >= (DIALOG_WIDTH))
      {
         this.setSize(new Dimension(nWidth + DIALOG_WIDTH_PAD, DIALOG_HEIGHT));
         promptLabel.setSize(new Dimension(nWidth, BUTTON_HEIGHT * 2));
      }

      // The field is filled from the array, so values the caller supplied, or values entered on
      // earlier steps, come back when the user steps back; a null slot shows an empty field.
      inputField.setText(aParameters[nCurrentParameter] == null ? ""
            : aParameters[nCurrentParameter].toString());
      inputField.requestFocus();
      inputField.getCaret().setVisible(true);
   }

   protected void clickBackButton()
   {
      if (nCurrentParameter > 0)
      {
         nCurrentParameter--;
         showParameter();
      }
   }

   protected void clickNextButton()
   {
      // Empty text is rejected with a message, and the index does not move.
      if (inputField.getText().length() == 0)
      {
         JOptionPane.showMessageDialog(this, "Please enter a value for this parameter", "Error",
               JOptionPane.ERROR_MESSAGE);
         inputField.requestFocus();
      }
      else
      {
         boolean bOk = true;
         String sInput = inputField.getText();

         if (testInfo.getParameter(nCurrentParameter).getType() == ParameterInfo.PARAM_TYPE_INT)
         {
            try
            {
               // Integer(String) does not trim, so "12" is stored as 12, while " 12" or "abc"
               // fails to parse, shows an error and leaves the index where it was.
               aParameters[nCurrentParameter] = new Integer(sInput);
            }
            catch (NumberFormatException nfe)
            {
               bOk = false;
               JOptionPane.showMessageDialog(this, "Please specify an integer value",
                     "Invalid parameter", JOptionPane.ERROR_MESSAGE);
               inputField.requestFocus();
            }
         }
         else
         {
            // String parameters are stored exactly as typed.
            aParameters[nCurrentParameter] = sInput;
         }

         if (bOk)
         {
            // Accepting the value at index nNumParms - 1 hides the dialog, so getParameters
            // resumes and returns true.
            bDone = (nCurrentParameter == nNumParms - 1);

            if (bDone)
            {
               this.hide();
            }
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
      // Hiding ends the modal show() without touching bDone; values already written to the array
      // stay there.
      this.hide();
   }

   protected void centerDialog()
   {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = this.getSize();

      // Clamping to the screen keeps the location from going negative. On a 1920 by 1080 screen, a
      // 2000-pixel-wide dialog is placed at x = 0, and a 320 by 200 dialog lands at (800, 440).
      if (dialogSize.height > screenSize.height)
      {
         dialogSize.height = screenSize.height;
      }
      if (dialogSize.width > screenSize.width)
      {
         dialogSize.width = screenSize.width;
      }
      this.setLocation((screenSize.width - dialogSize.width) / 2,
            (screenSize.height - dialogSize.height) / 2);
   }
}
