/*
 * Carries a password, optionally tied to a non-null account, to PasswordEventHandler instances,
 * since accept casts each handler to that type. A handler rejects the password by calling
 * setFailure, which also marks the event handled. After iterateHandlers returns, dispatch rethrows
 * the stored failure. With no failure it returns normally, even if no handler acted.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class PasswordEvent extends AbstractEvent {

    private final Account account;
    /**
     * Holds the caller's array itself, not a copy, so getPassword exposes that same array and
     * clearing it anywhere clears it here.
     */
    private final char[] password;
    /**
     * True only from the three-argument constructor, so it matches account being non-null.
     */
    private boolean accountSpecified;
    private MftAbstractException failure;

    public PasswordEvent(EventContext context, char[] password) {
        super(context);
        Assert.notNull(password);
        this.password =  password;
        this.account = null;
        this.accountSpecified = false;
    }

    public PasswordEvent(EventContext context, Account account, char[] password) {
        super(context);
        Assert.notNull(account);
        this.account = account;
        this.accountSpecified = true;
        Assert.notNull(password);
        this.password =  password;
    }

    public Account getAccount() {
        return account;
    }

    public boolean isAccountSpecified() {
        return this.accountSpecified;
    }

    public char[] getPassword() {
        return password;
    }

    /**
     * A later call replaces an earlier failure, so dispatch throws only the last one set.
     */
    public void setFailure(MftAbstractException failure) {
        Assert.notNull(failure);
        this.failure = failure;
        setHandled();
    }

    public void dispatch() throws MftAbstractException {
        iterateHandlers();
        if (failure != null) {
            throw failure;
        }
    }

    protected void accept(EventHandler handler) {
        ((PasswordEventHandler) handler).handle(this);
    }
}
