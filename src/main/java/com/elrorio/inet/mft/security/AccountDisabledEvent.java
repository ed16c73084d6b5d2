/*
 * Carries the account that was just disabled to handlers registered for AccountDisabledHandler.
 * The three getters read the login, email address and user name from that account, and each
 * returns an empty string when the event was built with a null account.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class AccountDisabledEvent extends AbstractDomainEvent {

    private final Account account;

    public AccountDisabledEvent(EventContext context, Account account) {
        super(context);
        this.account = account;
    }

    public String getUsername() {
        return account != null
                ? account.getLogin()
                : "";
    }

    public String getUsernameEmail() {
        return account != null
                ? account.getEmailAddress()
                : "";
    }

    public String getUsernameName() {
        return account != null
                ? account.getUsername()
                : "";
    }

    /**
     * The handler is cast before the call, so only AccountDisabledHandler instances can be bound
     * to this event type.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((AccountDisabledHandler) handler).handle(this);
    }
}
