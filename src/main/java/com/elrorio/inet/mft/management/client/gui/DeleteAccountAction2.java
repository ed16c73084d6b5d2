/*
 * Deletes the account selected in a sorted account table. The view row is mapped to a model row,
 * the user is asked to confirm, and a ProgressTask runs to completion for that login. An
 * AccountRefresher then reloads the table model, and any failure in either step is reported as an
 * ErrorEvent instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteAccountAction2
    extends ContextAction {

  /**
   * All four are decoded once at class initialization; the title and message feed the Confirmation
   * dialog.
   */
  private static final String actionName = decodeString(decodeChars(""));
  private static final String actionDescription = decodeString(decodeChars(""));
  private static final String confirmTitle = decodeString(decodeChars(""));
  private static final String confirmMessage = decodeString(decodeChars(""));
  private final JTable table;
  private final AccountTableModel accountModel;
  private final String domainName;

  public DeleteAccountAction2(EventContext context, String domainName, JTable table, AccountTableModel model) {
    super(context, actionName, actionDescription);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(model);
    accountModel = model;
    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public void actionPerformed(ActionEvent event) {
    int selectedRow = table.getSelectedRow();
    // No selection (-1) leaves nothing to delete, so the action returns without a prompt.
    if (selectedRow == -1) {
      return;
    }
    // The table's model must be a TableSorter. Once sorted, view and model rows differ (view row 0
    // may be model row 5), so getAccount needs the converted index.
    TableSorter sorter = (TableSorter) table.getModel();
    selectedRow = sorter.modelIndex(selectedRow);
    Account account = accountModel.getAccount(selectedRow);
    boolean confirmed = confirmDelete(account.getLogin());
    try {
      // The confirmation answer is passed into the task rather than used to skip it, so the task
      // and the refresh run whichever way the user answers.
      new ProgressTask(context, domainName, account.getLogin(), confirmed).runAndWait();
      new AccountRefresher(context, domainName, accountModel).actionPerformed(null);
    } catch (Throwable t) {
      new ErrorEvent(context, t, true).fire();
    }
  }

  private boolean confirmDelete(String login) {
    return new Confirmation(context, confirmTitle, confirmMessage).show(login);
  }

  // XOR-decodes a string constant with a five-value rotating key.
  private static String decodeString(char[] s) {
    int n = s.length;
    char[] a = s;
    for (int i = 0; n > i; ++i) {
      switch (i % 5) {
        default:
          a[i] = (char) (a[i] ^ 20);
          break;
        case 0:
          a[i] = (char) (a[i] ^ 47);
          break;
        case 1:
          a[i] = (char) (a[i] ^ 33);
          break;
        case 2:
          a[i] = (char) (a[i] ^ 41);
          break;
        case 3:
          a[i] = (char) (a[i] ^ 127);
      }
      n = n;
    }
    return new String(a).intern();
  }

  private static char[] decodeChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 0x14);
    }
    return c;
  }
}
