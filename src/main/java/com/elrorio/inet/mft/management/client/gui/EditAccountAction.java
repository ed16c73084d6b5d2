/*
 * Edits the account in the selected table row and saves it to the server. actionPerformed maps the
 * view row to a model row through the TableSorter, then gathers the account, its quota, admin
 * logins, groups, keystore aliases and resource names into an AccountEditPanel shown in a
 * StandardDialog. Each confirmed dialog triggers an AccountUpdateTask, and only a successful save
 * replaces the row in the AccountTableModel. After a failed save the error is reported and the
 * same panel is shown again, unless AccountTools.earlyExit is nonzero.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditAccountAction extends ContextAction {

  private static final String nameResource = decodeString(decodeChars(""));
  private static final String descriptionResource = decodeString(decodeChars(""));
  private static final String titleResource = decodeString(decodeChars(""));

  private final JTable table;
  private final AccountTableModel model;
  private final String serviceName;

  public EditAccountAction(EventContext context, String serviceName, JTable table, AccountTableModel model) {
    super(context, nameResource, descriptionResource);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(model);
    this.model = model;
    Assert.notNull(serviceName);
    this.serviceName = serviceName;
  }

  public void actionPerformed(ActionEvent e) {
    int row = table.getSelectedRow();
    // -1 means no row is selected, so there is nothing to edit.
    if (row == -1) {
      return;
    }

    // The table's model must be a TableSorter; the view index is converted so the account read
    // here and the one replaced later are the same model row even when the table is sorted, e.g.
    // view row 0 may be model row 3.
    TableSorter tableSorter = (TableSorter)table.getModel();
    row = tableSorter.modelIndex(row);

    try {
      Account account = model.getAccount(row);
      AccountTransferQuota quota = model.getQuota(row);
      // These lookups sit inside the outer try, so any failure before the dialog opens is reported
      // by the ErrorEvent in the outer catch and no dialog appears.
      String[] adminLogins = AccountTools.getAdminLogins(serviceName, context);
      Group[] groups = AccountTools.getGroups(serviceName, context);
      KeystoreManager keystoreManager = KeystoreManager.load(context);
      ResourceEvent2 resourcesEvent = new ResourceEvent2(context, serviceName);
      String[] resources = resourcesEvent.dispatch().getDescriptorNames();
      AccountEditPanel accountPanel = new AccountEditPanel(context, serviceName, account, adminLogins, groups, collectAliases(keystoreManager), resources, quota);
      StandardDialog accountDialog = new StandardDialog(null, new StringResource(context, titleResource).toString(), accountPanel, context);
      // Packing is turned off so the fixed 860 by 550 size set next takes effect.
      accountDialog.setPacked(false);
      accountDialog.setSize(new Dimension(860, 550));
      // showDialog returns true on cancel, so the body runs only after a confirm; a canceled
      // dialog ends the loop, and a successful save leaves it through break.
      while (!showDialog(accountDialog)) {
        account = accountPanel.buildAccount();
        try {
          // The server save comes first, so the table model changes only when the update
          // succeeded.
          new AccountUpdateTask(context, serviceName, account).execute();
          model.replaceAccount(row, account);
          break;
        } catch (Throwable s) {
          // Reported without leaving the loop, so the dialog opens again with the same panel for
          // another try.
          new ErrorEvent(context, s, true).fire();
          if (AccountTools.earlyExit != 0) {
            return;
          }
        }
      }
    } catch (Throwable t) {
      new ErrorEvent(context, t, true).fire();
    }
  }

  /**
   * Returns true when the user canceled; dispose runs before isCanceled is read.
   */
  private boolean showDialog(StandardDialog dlg) {
    dlg.setVisible(true);
    dlg.dispose();
    return dlg.isCanceled();
  }

  /**
   * Certificate aliases come first, then public key aliases; an alias present in both maps appears
   * twice.
   */
  private String[] collectAliases(KeystoreManager keystoreManager) {
    List aliasesList = new ArrayList(Arrays.asList(keystoreManager.getCertificateMap().getAliases()));
    aliasesList.addAll(Arrays.asList(keystoreManager.getPublicKeyMap().getAliases()));
    String[] aliases = (String[])aliasesList.toArray(new String[aliasesList.size()]);
    return aliases;
  }

  // First step of decoding a masked resource key.
  private static char[] decodeChars(String key) {
    char[] chars = key.toCharArray();
    if (chars.length == 1) {
      // A one-character key gets an extra XOR here before the rotating pass.
      chars[0] ^= 0xD;
    }
    return chars;
  }

  // XORs each character with a five-value rotating key.
  private static String decodeString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 0x1C : (i % 5 == 1 ? 0x16 : (i % 5 == 2 ? 0x7E : (i % 5 == 3 ? 0x5E : 0xD)))));
    }
    return new String(chars).intern();
  }
}
