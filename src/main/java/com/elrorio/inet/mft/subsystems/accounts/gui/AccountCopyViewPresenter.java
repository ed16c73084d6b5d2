/*
 * Drives an AccountCopyView to ask for a login and returns a copy of the source account under that
 * login. copy fills the view with the existing accounts and an empty login, then blocks in
 * view.setVisible while this object, as the listener, validates each submit and closes the view
 * only on a valid login or on cancel. Once the view returns, the cancelled flag decides between
 * throwing CancellationException and building the replica.
 */
package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Implements AccountCopyPresenter using an AccountCopyView.
 */
public class AccountCopyViewPresenter implements AccountCopyPresenter, AccountCopyView.Listener {

    private final AccountCopyView view;

    public AccountCopyViewPresenter(AccountCopyView view) {
        super();
        Assert.notNull(view);
        this.view = view;
    }

    public Account copy(Account source, Account[] accounts) throws CancellationException {
        view.setAccounts(accounts);
        view.setLogin("");
        view.setVisible(this);
        // A cancel leaves this flag true; onSubmit sets it false only after validation passes.
        if (view.isCancelled()) throw new CancellationException();
        return copy(source, view.getLogin());
    }

    public void onSubmit(AccountCopyView view) {
        try {
            validate(view);
            view.setCancelled(false);
            view.setUnvisible();
        } catch (BadLoginException e) {
            view.showBadLoginError();
        } catch (LoginExistsException e) {
            view.showLoginExistsError(view.getLogin());
        }
    }

    public void onCancel(AccountCopyView view) {
        view.setCancelled(true);
        view.setUnvisible();
    }

    private Account copy(Account source, String login) {
        Account replica = new Account(source);
        replica.setLogin(login);
        return replica;
    }

    private void validate(AccountCopyView view) throws BadLoginException, LoginExistsException {
        // A login that is blank after trimming, such as "  ", is rejected; a non-null result from
        // Algorithms.find counts as a duplicate, matched exactly on the untrimmed text, so " bob"
        // is not taken as "bob".
        if (view.getLogin().trim().length() == 0) throw new BadLoginException();
        if (Algorithms.find(view.getAccounts(), new LoginExists(view.getLogin())) != null)
            throw new LoginExistsException();
    }

    private static class LoginExistsException extends Exception {
    }

    private static class LoginExists extends UnaryPredicate<Account> {

        private final String login;

        private LoginExists(String login) {
            super();
            this.login = login;
        }

        public boolean evaluate(Account account) {
            return account.getLogin().equals(login);
        }
    }

    private static class BadLoginException extends Exception {
    }
}
