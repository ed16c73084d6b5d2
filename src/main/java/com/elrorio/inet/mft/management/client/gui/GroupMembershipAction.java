/*
 * Lets the user edit which accounts belong to the group in a sorted table's selected row.
 * actionPerformed maps the selected view row to a model index, looks up accounts for the
 * configured name, and opens a GroupAccountsDialog. The dialog is seeded with accounts that have
 * no group and accounts already in the chosen group. Unless the dialog is canceled, applyGroupName
 * sends each change through AccountUpdateTask before updating the local Account, and any failure
 * is reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

final class GroupMembershipAction extends ContextAction {

    private static final String name;
static {   name= decodeString(decodeChars(""));}
    private static final String description= decodeString(decodeChars(""));


    private final JTable table;
    private final GroupTableModel groups;
    /**
     * Name passed to the accounts lookup and to every AccountUpdateTask; it is separate from the
     * name of the group being edited.
     */
    private final String groupName;


    public GroupMembershipAction(EventContext context, JTable table, String groupName, GroupTableModel groups) {
        super(context, name, description);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(groups);
        this.groups = groups;

        Assert.notNull(groupName);
        this.groupName = groupName;
    }

    public void actionPerformed(ActionEvent event) {
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // The table model must be a TableSorter. modelIndex turns the sorted view row into the
        // index used against the groups array, so the right Group is picked after sorting.
        int modelIndex = ((TableSorter)table.getModel()).modelIndex(selectedRow);

        List groups = new ArrayList(Arrays.asList(this.groups.getGroups()));

        Group group = (Group)groups.get(modelIndex);

        Account[] accounts = new AccountsLookupEvent(context, groupName).fire().getAccounts();

        GroupAccountsDialog dialog = new GroupAccountsDialog(
                context,
                group,
                ungroupedAccounts(accounts),
                accountsInGroup(group, accounts)
        );

        // confirmDialog returns true on cancel, so a canceled dialog leaves every account
        // untouched.
        if(confirmDialog(dialog)){return;}

        try {
            // Accounts in the dialog's selected set have their group cleared to null first; then
            // those in its available set get this group's name.
            applyGroupName(null, dialog.getSelectedAccounts());
            applyGroupName(group.getName(), dialog.getAvailableAccounts());
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    // Shows the dialog and reports whether it was canceled.
    private boolean confirmDialog(GroupAccountsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // Read after dispose, so the dialog's canceled flag must still hold once the window is
        // released.
        return dialog.isCanceled();
    }

    /**
     * Walks the set in its iteration order. A copy of each account carries the new group name to
     * AccountUpdateTask, and the local account changes only after execute returns. An account
     * whose update fails keeps its old group, and the loop stops there.
     */
    private void applyGroupName(String groupName, Set accounts) throws Throwable {
        for(Iterator iterator = accounts.iterator(); iterator.hasNext();) {
            Account account = (Account)iterator.next();

            Account clonedAccount = new Account(account);
            clonedAccount.setGroupName(groupName);

            new AccountUpdateTask(context, this.groupName, clonedAccount).execute();

            account.setGroupName(groupName);
        }
    }

    private Account[] accountsInGroup(Group group, Account[] accounts) {
        List inGroup = new ArrayList();

        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            // Calling equals on the group's name means accounts with a null group name never
            // match.
            if (group.getName().equals(account.getGroupName())) {
                inGroup.add(account);
            }
        }

        return (Account[])inGroup.toArray(new Account[inGroup.size()]);
    }

    private Account[] ungroupedAccounts(Account[] accounts) {
        List ungrouped = new ArrayList();

        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            // A null group name marks an account as ungrouped; these are the accounts offered for
            // adding.
            if (account.getGroupName() == null) {
                ungrouped.add(account);
            }
        }

        return (Account[])ungrouped.toArray(new Account[ungrouped.size()]);
    }
// Decodes an obfuscated string constant.
private static char[] decodeChars(String input){char[] c=input.toCharArray();if(c.length==1){c[0]=(char)(c[0]^87);}return c;}
private static String decodeString(char[] c1){int n=c1.length;for(int i=0;n>i;i++){switch(i%5){case 0:c1[i]=(char)(c1[i]^113);break;case 1:c1[i]=(char)(c1[i]^34);break;case 2:c1[i]=(char)(c1[i]^76);break;case 3:c1[i]=(char)(c1[i]^83);break;default:c1[i]=(char)(c1[i]^87);}}return new String(c1).intern();}

}
