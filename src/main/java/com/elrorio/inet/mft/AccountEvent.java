/*
 * Carries a request for one account, identified by a name, label, filter and option, through the
 * registered handlers. Each constructor argument must be non-null. dispatch runs the handlers
 * through AbstractEvent, and one of them answers by calling setAccount. That call stores the
 * account and marks the event handled, which assertHandled then checks, so dispatch throws
 * HandleException if no handler supplied an account.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.Option2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class AccountEvent extends AbstractEvent {


    private final String name;

    private final String label;

    private final StringFilter filter;

    private final Option2 option;

    /**
     * Stays null until a handler calls setAccount during dispatch, which is why this field alone
     * is not final.
     */
    private Account account;


    public AccountEvent(EventContext context, String name, String label,
            StringFilter filter, Option2 option) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(label);
        this.label = label;
        Assert.notNull(filter);
        this.filter = filter;
        Assert.notNull(option);
        this.option = option;
    }


    public String getName() {
        return name;
    }


    public String getLabel() {
        return label;
    }


    public StringFilter getFilter() {
        return filter;
    }


    public Option2 getOption() {
        return option;
    }


    public Account getAccount() {
        return account;
    }


    public void setAccount(Account account) {
        Assert.notNull(account);
        this.account = account;
        setHandled();
    }


    /**
     * Handlers must run before the handled check; with the order reversed it would fail before any
     * handler had a chance. Returning this lets callers chain getAccount.
     */
    public AccountEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }


    /**
     * The cast is unchecked, so every handler registered for this event must implement
     * AccountEventHandler or a ClassCastException is thrown here.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((AccountEventHandler) handler).onAccountEvent(this);
    }
}
