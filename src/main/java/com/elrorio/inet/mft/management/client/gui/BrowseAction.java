/*
 * Swing action that lets the user pick a file and writes the file's absolute path into a text
 * field. Each run reopens the chooser at the last picked file if that file still exists. A
 * cancelled dialog leaves both the field and the remembered file unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class BrowseAction extends AbstractAction {

  public BrowseAction(JFileChooser fileChooser, JTextField targetField) {
    Assert.notNull(fileChooser);
    Assert.notNull(targetField);
    chooser = fileChooser;
    field = targetField;
    selectedFile = null;
  }

  /**
   * Adds a label and a mnemonic under the keys held in strings; the mnemonic char is boxed as an
   * Integer holding its character code.
   */
  public BrowseAction(String title, char mnemonic, JFileChooser fileChooser, JTextField targetField) {
    this(fileChooser, targetField);
    putValue(strings[1], title);
    putValue(strings[0], new Integer(mnemonic));
  }

  public void actionPerformed(ActionEvent event) {
    // The exists check keeps a file deleted since the last pick from being handed to the chooser
    // as its starting location.
    if (selectedFile != null && selectedFile.exists()) {
      chooser.setCurrentDirectory(selectedFile);
    }
    // A null parent gives the dialog no owner window; only an approved choice updates the field.
    if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
      selectedFile = chooser.getSelectedFile();
      field.setText(selectedFile.getAbsolutePath());
    }
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x3b;
    }
    return chars;
  }

  // Reverses the XOR scrambling applied to the string constants.
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 34;
          break;
        case 1:
          key = 32;
          break;
        case 2:
          key = 8;
          break;
        case 3:
          key = 125;
          break;
        default:
          key = 59;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private final JFileChooser chooser;
  private final JTextField field;
  private File selectedFile;
  private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

}
