package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class AccountUpdatedEvent extends AccountChangeEvent {

    public AccountUpdatedEvent(EventContext context, Account account) {
        super(context, account);
    }

    protected void accept(EventHandler handler) {
        ((AccountEventListener) handler).handle(this);
    }
}
