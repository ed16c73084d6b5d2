/*
 * Pairs one account with a mutable selection flag for table rows. The getters read through to the
 * wrapped account. Identity comes only from the account.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

/**
 * Wrapper for an account instance with a selection flag.
 */
public class AccountRow {

    private final Account account;
    private boolean selected;

    public AccountRow(Account account) {
        // A row always needs an account, because the getters, equals and hashCode all read it
        // without their own null checks.
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getUsername() {
        return account.getUsername();
    }

    public String getLogin() {
        return account.getLogin();
    }

    public String getOwner() {
        return account.getOwner();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    /**
     * Only the wrapped account takes part in equality, so two rows for the same account are equal
     * even when one is selected and the other is not. This keeps hashCode consistent with equals.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final AccountRow accountRow = (AccountRow) obj;
        return account.equals(accountRow.account);
    }

    public int hashCode() {
        return account.hashCode();
    }

}
