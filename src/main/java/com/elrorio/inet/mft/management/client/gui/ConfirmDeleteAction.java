/*
 * Context action that removes the record selected in a KeyStorePanel once the user confirms. With
 * nothing selected it returns at once. Otherwise it passes the record's item name to a
 * Confirmation dialog, and only a positive answer leads to panel.removeRecord with that same
 * record.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class ConfirmDeleteAction extends ContextAction {

  public ConfirmDeleteAction(EventContext context, KeyStorePanel panel) {
    super(context, name, description);
    Assert.notNull(panel);
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent event) {
    // A null result means nothing is selected, so no dialog is shown and nothing is removed.
    NamedItem namedItem = panel.getSelectedRecord();
    if (namedItem == null) {
      return;
    }
    if (confirm(namedItem.getItemName())) {
      panel.removeRecord(namedItem);
    }
  }

  /**
   * Builds a new Confirmation on each call from the action's event context and the shared title
   * and message, gives it the item name through show, and returns its answer unchanged.
   */
  private boolean confirm(String commonName) {
    return new Confirmation(context, confirmTitle, confirmMessage).show(commonName);
  }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x51;
    }
    return chars;
  }

  // Reverses the XOR scrambling applied to the string constants.
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 51;
          break;
        case 1:
          key = 35;
          break;
        case 2:
          key = 106;
          break;
        case 3:
          key = 102;
          break;
        default:
          key = 81;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * These texts, the action's label, description and dialog wording, are set once when the class
   * loads and are shared by every instance.
   */
  private static final String confirmMessage = decodeString(decodeChars(""));
  private static final String name = decodeString(decodeChars(""));
  private static final String confirmTitle = decodeString(decodeChars(""));
  private static final String description = decodeString(decodeChars(""));
  private final KeyStorePanel panel;

}
