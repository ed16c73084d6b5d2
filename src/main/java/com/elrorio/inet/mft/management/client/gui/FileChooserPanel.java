/*
 * Builds a wizard page that asks for a file path, with a text field and a browse button wired to a
 * file chooser filtered by fileExtensions. The constructor resolves resource keys through the
 * panel's EventContext into the label, the header title and the header description. isCorrect()
 * rejects an empty path field, reports it in a notification and moves focus to the failing
 * component. getPath() returns the field text exactly as typed, without checking it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

class FileChooserPanel extends AccountPanel
{
  
    private static final String headerKey = decode(toChars(""));
    private static final String descriptionKey = decode(toChars(""));
    private static final String labelKey;
    private static final String buttonKey;
    private static final String notEmptyMessage;
    private static final String errorTitle;
    private static final String chooserTitleKey = decode(toChars(""));
    private static final String[] fileExtensions;
    private static final String filterKey = decode(toChars(""));
    private final JLabel label = new MarkedLabel();
    private final JTextField pathField = new JTextField(20);
    /**
     * Instance field initializers run after super(...) completes. The static block has already set
     * buttonKey, chooserTitleKey, filterKey and fileExtensions before any instance exists. The new
     * chooser and the path field are handed to BrowseAction.
     */
    private final JButton browseButton = new JButton(new BrowseAction(new StringResource(context, FileChooserPanel.buttonKey).toString(), '\0', createFileChooser(), pathField));

    static
    {
      labelKey = decode(toChars(""));
      errorTitle = decode(toChars(""));
      notEmptyMessage = decode(toChars(""));
      buttonKey = decode(toChars(""));
      fileExtensions = new String[] { decode(toChars("")) };
    }
  
    public FileChooserPanel(EventContext context)
    {
      super
      (
        context,
        new StandardPanel()
      );
      initHeader();
      layoutFields();
    }
  
    public String getPath()
    {
      return pathField.getText();
    }
  
    public boolean isCorrect()
    {
      try
      {
        // Because AccountPanel.allowsNext() calls this method, every Next attempt with an empty
        // field shows the notification again.
        ComponentVerifier.notEmpty(pathField, notEmptyMessage);
        return true;
      }
      catch(VerificationException exception)
      {
        new Notification(context, errorTitle, exception.getMessage()).show();
        // Focus goes to the component that the exception reports as failing.
        exception.getComponent().requestFocus();
        return false;
      }
    }
  
    private JFileChooser createFileChooser()
    {
      JFileChooser chooser = new JFileChooser();
      chooser.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
      chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, filterKey).toString(), fileExtensions));
      return chooser;
    }
  
    private void initHeader()
    {
      label.setText(new StringResource(context, labelKey).toString());
      header.setText(new StringResource(context, headerKey).toString(), new StringResource(context, descriptionKey).toString());
    }
  
    private void layoutFields()
    {
      // The cast holds because the constructor always passes a new StandardPanel up to
      // AccountPanel. finish() is called once, after the single row is added.
      StandardPanel panel = (StandardPanel)content;
      panel.addTextField(label, pathField, browseButton);
      panel.finish();
    }

    private static char[] toChars(String s)
    {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
        // 0x48 matches decode's key where i % 5 == 4, so a one-character input is XORed with it
        // and then with 18.
        chars[0] ^= 0x48;
      }
      return chars;
    }

    // Reverses the XOR masking of a string constant.
    private static String decode(char[] chars)
    {
      int length = chars.length;
      for (int i = 0; length > i; i++) {
        char c = chars[i];
        int key;
        switch (i % 5) {
          case 0:
            key = 18;
            break;
          case 1:
            key = 95;
            break;
          case 2:
            key = 67;
            break;
          case 3:
            key = 30;
            break;
          default:
            key = 72;
            break;
        }
        chars[i] = (char) (c ^ key);
      }
      return new String(chars).intern();
    }
  
}
