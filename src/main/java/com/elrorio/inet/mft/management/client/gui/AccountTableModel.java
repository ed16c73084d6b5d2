/*
 * Backs a four-column Swing table of accounts. Each Account is wrapped in an AccountRow, and the
 * ordered list of rows is the table's row order; getValueAt reads username, login, owner and a
 * localized yes/no selection flag from those rows. Quotas live in a separate map keyed by login,
 * and it must be supplied through setQuotas before getQuota or replaceAccount run, since both
 * dereference it. The methods that change rows call fireTableDataChanged so the table redraws from
 * the list.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

final class AccountTableModel extends AbstractTableModel {

    private static final String YES_KEY;
    private static final String NO_KEY = xorDecode(toXorChars(""));
    private static final String[] COLUMN_KEYS;

    private final EventContext context;
    /**
     * Every element is an AccountRow, as the casts in the getters assume.
     */
    private final List accountRows;
    /**
     * Null until setQuotas is called; maps a login string to an AccountTransferQuota.
     */
    private Map quotas;

    static {
        YES_KEY = xorDecode(toXorChars(""));
        COLUMN_KEYS = new String[] {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    }

    public AccountTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        accountRows = new ArrayList();
    }

    public Account[] getAccounts() {
        int upgradeCheck = AccountTools.earlyExit;
        // A new array is built on each call, so callers changing the array do not change the
        // model's rows.
        Account[] result = new Account[accountRows.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = getAccount(i);
            if (upgradeCheck != 0) { break; }
        }
        return result;
    }

    public void setAccounts(Account[] accounts) {
        final int upgradeCheck = AccountTools.earlyExit;
        // Clearing first makes this a replacement rather than an append, and a single change event
        // is fired after the whole list is rebuilt.
        accountRows.clear();
        for (int i = 0; i < accounts.length; i++) {
            accountRows.add(new AccountRow(accounts[i]));
            if (0 != upgradeCheck) { break; }
        }
        fireTableDataChanged();
    }

    public Account getAccount(int rowIndex) {
        return ((AccountRow) accountRows.get(rowIndex)).getAccount();
    }

    public void addAccount(Account account) {
        accountRows.add(new AccountRow(account));
        fireTableDataChanged();
    }

    public void replaceAccount(int rowIndex, Account replacement) {
        // The quota is built before the row is swapped because getQuota looks up the login of the
        // account currently at rowIndex; swapping first would look up the replacement's login
        // instead.
        AccountTransferQuota newQuota = new AccountTransferQuota(
                getQuota(rowIndex), replacement);
        accountRows.set(rowIndex, new AccountRow(replacement));
        quotas.put(replacement.getLogin(), newQuota);
        fireTableDataChanged();
    }

    public void removeAccount(int rowIndex) {
        accountRows.remove(rowIndex);
        fireTableDataChanged();
    }

    public boolean containsAccount(Account account) {
        // Matching goes through a fresh AccountRow wrapper, so the result depends on AccountRow's
        // equality rather than on Account identity.
        return accountRows.contains(new AccountRow(account));
    }

    public int indexOfAccount(Account account) {
        return accountRows.indexOf(new AccountRow(account));
    }

    public Map getQuotas() {
        return quotas;
    }

    public void setQuotas(Map quotas) {
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    public AccountTransferQuota getQuota(int rowIndex) {
        Account account = getAccount(rowIndex);
        final AccountTransferQuota result =
                (AccountTransferQuota) quotas.get(account.getLogin());
        // An account with no map entry gets a newly built quota that is not stored, so repeated
        // calls return different objects.
        return (result != null) ? result : new AccountTransferQuota(account);
    }

    public void setSelectedLogins(String[] logins) {
        final int upgradeCheck = AccountTools.earlyExit;
        // Every row is updated, not only the matches: a row whose login is absent from logins is
        // deselected.
        List loginsList = Arrays.asList(logins);
        for (int i = 0, size = accountRows.size(); i < size; i++) {
            AccountRow accountRow = (AccountRow) accountRows.get(i);
            accountRow.setSelected(loginsList.contains(accountRow.getLogin()));
            if (0 != upgradeCheck) { break; }
        }
    }

    public int getColumnCount() {
        return COLUMN_KEYS.length;
    }

    public int getRowCount() {
        return accountRows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        AccountRow accountRow = (AccountRow) accountRows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return accountRow.getUsername();
            case 1:
                return accountRow.getLogin();
            case 2:
                return accountRow.getOwner();
            case 3:
                return new StringResource(context, accountRow.isSelected() ? YES_KEY : NO_KEY).toString();
            default:
                // Reached for any column outside 0 to 3, the range that getColumnCount reports.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        return new StringResource(context, COLUMN_KEYS[columnIndex]).toString();
    }

    // First step of unmasking an obfuscated string literal.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character input gets this extra xor; longer input reaches xorDecode unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x33;
        }
        return chars;
    }

    // Second step of unmasking: xor with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
