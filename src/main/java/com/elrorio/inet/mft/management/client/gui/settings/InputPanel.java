/*
 * A one-field form, built on AccountPanel's header and content area, that the row actions use to
 * collect a single string. A marked label and a text field are laid out in the content panel with
 * MigLayout, and the header is set from string resources. getValue first runs the non-empty check;
 * if it fails, a notification is shown, focus moves to the component named by the exception and
 * null is returned. The second constructor prefills the field for editing.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.AccountPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class InputPanel extends AccountPanel
{
  private final JLabel label;
  private final JTextField textField;

  public InputPanel(EventContext context)
  {
    super(context, new JPanel());

    label = new MarkedLabel();
    textField = new JTextField();

    // The label and field must exist before these two calls use them.
    initLabels();
    layoutComponents();
  }

  public InputPanel(EventContext context, String value)
  {
    this(context);
    // The chained constructor builds and lays out the field first, so the text can be set
    // afterwards.
    textField.setText(value);
  }

  public String getValue()
  {
    // Null signals failed input; otherwise the field text is returned as typed, with no trimming
    // here.
    return isCorrect() ? textField.getText() : null;
  }

  public boolean isCorrect()
  {
    try {
      // The verifier throws VerificationException when the field is empty; strings[2] is the text
      // resource passed with it.
      ComponentVerifier.notEmpty(textField, strings[2]);
    } catch (VerificationException e) {
      new Notification(context, strings[1], e.getMessage()).show();
      // Focus goes to the component carried by the exception, so the user can correct it directly.
      e.getComponent().requestFocus();
      return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    // The same resource also serves as the header title in initLabels.
    return new StringResource(context, strings[0]).toString();
  }

  private void initLabels()
  {
    label.setText(new StringResource(context, strings[4]).toString());
    header.setText(
      new StringResource(context, strings[0]).toString(),
      new StringResource(context, strings[3]).toString());
  }

  private void layoutComponents()
  {
    // Layout, column and row constraints come from the string table; the field gets its own
    // component constraint at index 6.
    content.setLayout(new MigLayout("", strings[5], strings[7]));
    content.add(label);
    content.add(textField, strings[6]);
  }

  private static final String[] strings = {
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")) };

  // Decodes an obfuscated string constant.
  private static char[] unmask(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // The extra XOR with 0x48 applies only to one-character values.
      chars[0] ^= 0x48;
    }
    return chars;
  }

  /**
   * Walks the array once, XORing each character with the key for index % 5, then interns the
   * string.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 113;
          break;
        case 1:
          key = 1;
          break;
        case 2:
          key = 61;
          break;
        case 3:
          key = 62;
          break;
        default:
          key = 72;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
