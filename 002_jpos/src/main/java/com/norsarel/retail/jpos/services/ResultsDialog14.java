/*
 * Shows the results of a diagnostic test in a fixed-size modal dialog, with one label and one
 * read-only field per expected result. The constructor splits the raw result string with tokenize
 * and matches tokens to result names by position. It then lays out the two columns and centers the
 * window. Key presses reach processKeyEvent through the dialog's own KeyListener, and Escape
 * closes the dialog only while processWindowEvent has marked it active.
 */
package com.norsarel.retail.jpos.services;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *
 * Display the results from the specified test.
 *
 */
public class ResultsDialog14 extends JDialog implements KeyListener
{
   private static final int TEXT_FIELD_GAP    = 12;
   private static final int TEXT_FIELD_HEIGHT = 30;
   private static final int TEXT_FIELD_WIDTH  = 250;
   private static final int CH_DIALOG_WIDTH   = 450;
   /**
    * True between WINDOW_ACTIVATED and WINDOW_DEACTIVATED; it keeps Escape from disposing an
    * inactive dialog.
    */
   private boolean          bWindowActive;

   public ResultsDialog14(JDialog parent, DiagnosticTestInfo testInfo, String sResult)
   {
      super(parent, testInfo.getTestDescription() + " Results", true);
      // Listening to itself sends each key press through keyPressed to processKeyEvent.
      this.addKeyListener((KeyListener)this);
      this.setDefaultCloseOperation(2);
      int nNumResults = testInfo.getNumberOfResults();
      String[] results = tokenize(sResult, testInfo.getResultSeparator());
      // Height is (results + 1) × 42 pixels, e.g. 210 pixels for four results.
      int nHeight = ((nNumResults + 1) * (TEXT_FIELD_GAP + TEXT_FIELD_HEIGHT));
      int nLabelWidth = CH_DIALOG_WIDTH - TEXT_FIELD_WIDTH;

      JPanel contentPane = (JPanel)getContentPane();
      this.setSize(new Dimension(CH_DIALOG_WIDTH, nHeight));

      contentPane.setLayout(new BorderLayout());

      // Add labels and text boxes for each result
      JPanel labelPanel = new JPanel();
      labelPanel.setSize(new Dimension(nLabelWidth, nHeight));
      JPanel textPanel = new JPanel();
      textPanel.setPreferredSize(new Dimension(TEXT_FIELD_WIDTH, nHeight));
      labelPanel.setLayout(new GridLayout(nNumResults, 1, 0, TEXT_FIELD_GAP));
      textPanel.setLayout(new GridLayout(nNumResults, 1, 0, TEXT_FIELD_GAP));

      for (int i = 0; i < nNumResults; i++)
      {
         labelPanel.add(new JLabel("  " + testInfo.getResult(i) + "  "), i);
         // A result with no token shows an empty field, and surplus tokens are dropped.
         JTextField textField = new JTextField((results.length > i) ? results[i] : "");
         textField.setEditable(false);
         // The caret is put at 0 so that long values show their beginning.
         textField.setCaretPosition(0);
         textField.setOpaque(false);
         textPanel.add(textField, i);
      }

      // Add components to the content pane
      contentPane.add(new JLabel("   "), BorderLayout.NORTH);
      contentPane.add(new JLabel("   "), BorderLayout.SOUTH);
      contentPane.add(labelPanel, BorderLayout.WEST);
      contentPane.add(textPanel, BorderLayout.CENTER);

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

   public void processKeyEvent(KeyEvent keyEvent)
   {
      // Close the window when user enters the Esc key
      if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE && bWindowActive==true)
      {
         this.dispose();
      }
   }

   // Process the window events to determine whether the window is active or not
   public void processWindowEvent(WindowEvent windowEvent)
   {
      if (windowEvent.getID() == WindowEvent.WINDOW_ACTIVATED)
      {
         // Focus is taken on activation so that the Escape key reaches this dialog.
         this.requestFocusInWindow();
         bWindowActive = true;
      }
      else if (windowEvent.getID() == WindowEvent.WINDOW_DEACTIVATED)
      {
         bWindowActive = false;
      }
      else if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING)
      {
         // Disposing on close ends the modal display.
         this.dispose();
      }
   }

   protected void centerDialog()
   {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = this.getSize();

      // The size is clamped before centering, so a dialog larger than the screen is placed at 0
      // instead of a negative coordinate; a 450 by 168 dialog on a 1920 by 1080 screen goes to
      // (735, 456).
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

   /*
    * Tokenize a delimited string into an array of strings
    */
   private String[] tokenize(String sInput, String sDelimiter)
   {
      int nPos = 0;
      Vector<String> tokens = new Vector<String>();

      while (true)
      {
         // Each pass finds the next delimiter at or after nPos; adjacent delimiters give empty
         // tokens, so "x||y" splits into "x", "", "y".
         int nTmpPos = sInput.indexOf(sDelimiter, nPos);

         // End of string reached
         if (nTmpPos == -1)
         {
            if (nPos < sInput.length())
            {
               tokens.add(sInput.substring(nPos));
            }
            else
            {
               // Input that ends with the delimiter, or is empty, still adds a final empty token,
               // so the array is never empty.
               tokens.add("");
            }
            break;
         }
         // Empty token
         else if (nTmpPos == nPos)
         {
            tokens.add("");
         }
         // Add the string
         else
         {
            tokens.add(sInput.substring(nPos, nTmpPos));
         }
         nPos = nTmpPos + sDelimiter.length();
      }

      String[] ret = new String[tokens.size()];

      for (int i = 0; i < ret.length; i++)
      {
         // Taking element 0 each time keeps the tokens in input order.
         ret[i] = tokens.remove(0);
      }
      return ret;
   }
}
