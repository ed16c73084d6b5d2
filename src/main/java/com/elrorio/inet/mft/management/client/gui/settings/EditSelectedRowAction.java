/*
 * A table action that edits the selected string of a StringListTableModel through an InputPanel
 * prefilled with that string. The row is removed before the dialog opens, and while the entered
 * value matches another row a notification names it and the dialog reopens. On cancel the old
 * value goes back at its original index; otherwise the new value is inserted at that index, so the
 * row keeps its position either way.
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

final class EditSelectedRowAction extends ContextAction
{
  private final JTable table;

  public EditSelectedRowAction(EventContext context, JTable table)
  {
    super(context, strings[1], strings[0]);

    Assert.notNull(table);

    this.table = table;
  }

  public void actionPerformed(ActionEvent e)
  {
    // -1 means no row is selected, and the action then does nothing.
    int selectedRowIndex = table.getSelectedRow();
    if (selectedRowIndex == -1) {
      return;
    }

    // The row is taken out while editing so that its own value does not count as a duplicate.
    StringListTableModel model = (StringListTableModel)table.getModel();
    // The removed string is kept both to prefill the field and to restore the row on cancel.
    String oldValue = model.removeRow(selectedRowIndex);

    InputPanel panel = new InputPanel(context, oldValue);
    StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[3]).toString(), panel, context);
    dialog.setPacked(false);
    dialog.setSize(500, 230);

    String newValue;
    do {
      if (showDialog(dialog)) {
        // Cancel restores the original value at its original index, leaving the model as it was
        // before the action.
        model.insertRow(selectedRowIndex, oldValue);
        return;
      }

      newValue = panel.getValue();
      if (!model.containsRow(newValue)) {
        break;
      }

      // Another row already holds this value; name it and show the dialog again.
      new Notification(context, strings[2], strings[4], 0).show(newValue);
    }

    while (true);
    // Reached only through the break, with a value no remaining row contains.
    model.insertRow(selectedRowIndex, newValue);
  }

  /**
   * Shows the dialog, disposes it when setVisible returns and reports true if it was cancelled;
   * the caller's loop shows the same dialog object again.
   */
  private boolean showDialog(StandardDialog dialog)
  {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  /**
   * Indices 1 and 0 go to the ContextAction constructor, 3 to the dialog title resource, and 2 and
   * 4 to the duplicate notification.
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
    if (chars.length == 1) {
      // The extra XOR with 0x3d is applied only to a one-character value.
      chars[0] ^= 0x3d;
    }
    return chars;
  }

  /**
   * Key selection cycles every five characters by index % 5; each character is XORed in place and
   * the interned string is returned.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 66;
          break;
        case 1:
          key = 106;
          break;
        case 2:
          key = 56;
          break;
        case 3:
          key = 47;
          break;
        default:
          key = 61;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
