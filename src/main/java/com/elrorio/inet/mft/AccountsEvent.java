/*
 * Gathers an array of accounts from handlers that are cast as AccountsEventHandler. A handler
 * answers with setAccounts, which rejects null and marks the event handled. dispatch then throws
 * HandleException through assertHandled when no handler answered.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountsEvent extends AbstractEvent {


    /**
     * Stored as passed, not copied, and null until set; a later setAccounts call replaces an
     * earlier one.
     */
    private Account[] accounts;


    public AccountsEvent(EventContext context) {
        super(context);
    }


    public Account[] getAccounts() {
        return accounts;
    }


    public void setAccounts(Account[] accounts) {
        Assert.notNull(accounts);
        this.accounts = accounts;
        setHandled();
    }


    public AccountsEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((AccountsEventHandler) handler).onAccountsEvent(this);
    }
}
