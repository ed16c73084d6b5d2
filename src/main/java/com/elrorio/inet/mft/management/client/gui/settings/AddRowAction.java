/*
 * A table action that asks the user for one new string through an InputPanel shown in a
 * StandardDialog and appends it to the table's StringListTableModel. Each time the entered value
 * is already in the model, a notification names it and the same dialog is shown again. Cancelling
 * the dialog ends the action with the model unchanged. The table's model must be a
 * StringListTableModel, since it is cast on every pass.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddRowAction extends ContextAction
{
  /**
   * Table whose model receives the new row; the constructor rejects null.
   */
  private final JTable table;

  public AddRowAction(EventContext context, JTable table)
  {
    super(context, strings[3], strings[4]);

    Assert.notNull(table);

    this.table = table;
  }

  public void actionPerformed(ActionEvent e)
  {
    InputPanel panel = new InputPanel(context);
    StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[0]).toString(), panel, context);
    dialog.setPacked(false);
    dialog.setSize(500, 230);

    String value;
    // The loop ends in only two ways: a cancel, or adding a value the model does not yet contain.
    do {
      if (showDialog(dialog)) {
        return;
      }

      // getValue returns null when the field fails InputPanel's non-empty check, after InputPanel
      // has shown its own notice.
      value = panel.getValue();
      StringListTableModel model = (StringListTableModel)table.getModel();
      if (!model.containsRow(value)) {
        model.addRow(value);
        return;
      }

      // Duplicate value: show which value is already listed, then loop and show the dialog again.
      new Notification(context, strings[1], strings[2], 0).show(value);
    }

    while (true);
  }

  /**
   * Shows the dialog, disposes it once setVisible returns and reports true if it was cancelled;
   * the caller reuses this same dialog object on its next pass.
   */
  private boolean showDialog(StandardDialog dialog)
  {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  /**
   * Indices 3 and 4 go to the ContextAction constructor, 0 to the dialog title resource, and 1 and
   * 2 to the duplicate notification.
   */
  private static final String[] strings = {
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")) };

  // Decodes an obfuscated string constant.
  private static char[] unmask(String value)
  {
    char[] chars = value.toCharArray();
    // Only a one-character value gets this extra XOR with 0x22 before decode's per-position XOR;
    // longer values pass through unchanged.
    if (chars.length == 1) {
      chars[0] ^= 0x22;
    }
    return chars;
  }

  /**
   * XORs each character in place with a key chosen by its index modulo 5, so index 7 uses the case
   * 2 key because 7 % 5 is 2, then returns the interned result.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 13;
          break;
        case 1:
          key = 33;
          break;
        case 2:
          key = 50;
          break;
        case 3:
          key = 87;
          break;
        default:
          key = 34;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
