/*
 * Declares what a login-entry view for account copying offers: showing and hiding it with a
 * Listener that receives submit and cancel, the login text, a cancelled flag, the existing
 * accounts, and two error messages.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;

/**
 * Accepts a login name for use when copying an existing account.
 */
public interface AccountCopyView {

    void setVisible(Listener listener);

    void setUnvisible();

    String getLogin();

    void setLogin(String login);

    boolean isCancelled();

    void setCancelled(boolean cancelled);

    Account[] getAccounts();

    void setAccounts(Account[] accounts);

    void showBadLoginError();

    void showLoginExistsError(String login);

    static interface Listener {

        void onSubmit(AccountCopyView dialog);

        void onCancel(AccountCopyView dialog);
    }
}
