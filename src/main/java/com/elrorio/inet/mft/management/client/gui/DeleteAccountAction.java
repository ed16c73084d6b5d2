/*
 * A context action that deletes the account selected in a sorted account table after confirmation,
 * and can also delete the accounts it owns. actionPerformed maps the selected view row to a model
 * index and shows a confirmation with a checkbox. deleteAccount then runs AccountDeleter with the
 * acting login, removes the row from the model, and, if the box was ticked, recurses into each
 * account whose owner equals the deleted login. Any failure during deletion is reported through an
 * ErrorEvent rather than thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;

final class DeleteAccountAction extends ContextAction {

  private static final String nameKey = xorDecode(toXorChars(""));
  private static final String descriptionKey = xorDecode(toXorChars(""));
  private static final String titleKey = xorDecode(toXorChars(""));
  private static final String messageKey = xorDecode(toXorChars(""));
  private static final String checkBoxTextKey = xorDecode(toXorChars(""));

  private final JTable table;
  private final AccountTableModel model;
  /**
   * Passed as the first argument to AccountDeleter, ahead of the target account's login.
   */
  private final String login;

  public DeleteAccountAction(EventContext context, String login, JTable table, AccountTableModel model) {
    super(context, nameKey, descriptionKey);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(model);
    this.model = model;
    Assert.notNull(login);
    this.login = login;
  }

  public void actionPerformed(ActionEvent event) {
    int selectedRow = table.getSelectedRow();
    // A selected row of -1 means nothing is selected, so the action does nothing.
    if (selectedRow == -1) {
      return;
    }
    // The table's model is a TableSorter, so the view row must be turned into the underlying model
    // index before the account is looked up. Another model type makes this cast fail.
    int modelIndex=((TableSorter)table.getModel()).modelIndex(selectedRow);
    Account account = model.getAccount(modelIndex);
    // The checkbox goes into the confirmation dialog, and its state after the dialog closes
    // decides whether owned accounts are deleted too.
    JCheckBox box = new JCheckBox(new StringResource(context, checkBoxTextKey).toString());
    if (!confirmDelete(account, box)) {
      return;
    }
    try {
      deleteAccount(account, box.isSelected());
    }
    catch (Throwable e) {
      // Catches failures from every level of the recursion, so the first failing deletion stops
      // all later ones and is reported once.
      new ErrorEvent(context, e, true).fire();
    }
  }

  /**
   * Deletes depth-first in this order: AccountDeleter, then the table row, then the owned
   * accounts. For example, if a owns b and b owns c, the order is a, b, c. includeOwned stays true
   * through the recursion.
   */
  private void deleteAccount(Account account, boolean includeOwned) throws Throwable {
    int earlyExit = AccountTools.earlyExit;
    new AccountDeleter(context, login, account.getLogin()).delete();
    removeFromTable(account);
    if (includeOwned) {
      Iterator iterator = getOwnedAccounts(account);
      while (iterator.hasNext()) {
        deleteAccount((Account)iterator.next(), includeOwned);
        if (earlyExit != 0){
          break;
        }
      }
    }
  }

  private void removeFromTable(Account account) {
    // Locks the model so the index lookup and the removal happen together, and the index cannot go
    // stale between them.
    synchronized (model) {
      int index = model.indexOfAccount(account);
      if (index != -1) {
        model.removeAccount(index);
      }
    }
  }

  /**
   * Copies the model's accounts into a new ArrayList, because Arrays.asList alone does not support
   * remove, and so pruning does not touch the model. Only accounts whose owner equals the given
   * login are kept. For example, deleting a from accounts b (owner a) and c (owner x) yields just
   * b.
   */
  private Iterator getOwnedAccounts(Account account) {
    int earlyExit = AccountTools.earlyExit;
    List list = new ArrayList(Arrays.asList(model.getAccounts()));
    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
      Account account1 = (Account)iterator.next();
      // equals is called on the login, so an account with a null owner simply does not match.
      if (!account.getLogin().equals(account1.getOwner())){
        iterator.remove();
      }
      if (earlyExit != 0){
        break;
      }
    }
    return list.iterator();
  }

  private boolean confirmDelete(Account account, JComponent component) {
    // Returns the user's choice from show; false stops actionPerformed before anything is deleted.
    Confirmation confirmation = new Confirmation(context, titleKey, messageKey);
    confirmation.addInput(component);
    return confirmation.show(account.getLogin());
  }

  /**
   * Only a one-character array is changed here, XORed with 87; other lengths pass through
   * unchanged.
   */
  private static char[] toXorChars(String s){
    char[] chars=s.toCharArray();
    if (chars.length == 1) {
      chars[0]^=87;
    }
    return chars;
  }

  // Reverses the XOR encoding of string constants.
  private static String xorDecode(char[] chars) {
    // Each char is XORed with one of five key values, chosen by its index mod 5; for example,
    // index 6 uses the index-1 key 9.
    for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
      chars[i] ^= switch (i % 5) {
        case 0: yield 48;
        case 1: yield 9;
        case 2: yield 94;
        case 3: yield 125;
        case 4: yield 87;
        default: yield 0;
      };
    }
    return new String(chars).intern();
  }

}
