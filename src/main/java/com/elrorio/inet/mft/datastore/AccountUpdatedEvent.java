package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class AccountUpdatedEvent extends AbstractDomainEvent {

    private final Account account;

    public AccountUpdatedEvent(EventContext context, Account account) {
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

    protected void accept(EventHandler handler) {
        ((AccountEventListener) handler).handle(this);
    }
}
