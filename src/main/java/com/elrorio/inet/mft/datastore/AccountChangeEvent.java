package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * An account of the domain was stored or deleted (the account, its login, the domain);
 * the subclasses give the change and the handler.
 */
public abstract class AccountChangeEvent extends AbstractDomainEvent {

    private final Account account;

    protected AccountChangeEvent(EventContext context, Account account) {
        super(context);
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getLogin() {
        return account.getLogin();
    }

    public EventContext getDomain() {
        return getContext();
    }

    public String getDomainName() {
        return getContext().getName();
    }
}
