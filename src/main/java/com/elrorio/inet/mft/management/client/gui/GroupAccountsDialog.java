/*
 * Lets the user move accounts into or out of a group with a two-sided AccountSelectionPanel. The
 * left side starts with the group's current members and the right side with the accounts still
 * available. The title is a resource string formatted with the group name. The dialog is given a
 * fixed 400 by 400 size, and callers read each side's selection back as a Set after it closes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.util.Set;

final class GroupAccountsDialog extends StandardDialog {

  private static final String titleKey = unscramble(scramble(""));
  private static final Dimension dialogSize = new Dimension(400, 400);
  private final AccountSelectionPanel panel;

  public GroupAccountsDialog(EventContext context, Group group, Account[] selectedAccounts, Account[] availableAccounts) {
    super(null, new StringResource(context, titleKey).toString(group.getName()), new AccountSelectionPanel(context), context);
    // The base constructor stores the panel as content; it is cast back here so the typed field
    // and content refer to the same object.
    panel = (AccountSelectionPanel) content;
    panel.setLeftAccounts(selectedAccounts);
    panel.setRightAccounts(availableAccounts);
    packed = false;
    setSize(dialogSize);
  }

  /**
   * Reads the left side, which was filled with the accounts passed as selectedAccounts.
   */
  public Set getSelectedAccounts() {
    return panel.getLeftSelection();
  }

  public Set getAvailableAccounts() {
    return panel.getRightSelection();
  }

  private static char[] scramble(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 63);
    }
    return chars;
  }

  /**
   * Each character is XORed with a constant picked by its index modulo 5; for example, index 4
   * uses the fifth constant. The result is interned.
   */
  private static String unscramble(char[] chars) {
    int i = 0;
    for (; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 116 : i % 5 == 1 ? 19 : i % 5 == 2 ? 114 : i % 5 == 3 ? 1 : 63));
    }
    return new String(chars).intern();
  }
}
