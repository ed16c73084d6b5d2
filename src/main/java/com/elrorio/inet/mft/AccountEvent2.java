/*
 * Carries one non-null Account through the event framework. dispatch runs the handlers through
 * iterateHandlers and accept, then calls assertHandled to require that one of them called
 * setHandled. accept casts every handler to AccountEvent2Handler, so any other handler type fails
 * with a ClassCastException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountEvent2 extends AbstractEvent {

	
    private final Account account;


    public AccountEvent2(EventContext context, Account account) {
        super(context);
        Assert.notNull(account);
        this.account = account;
    }


    public Account getAccount() {
        return account;
    }

    /**
     * Makes the inherited handled flag public so handlers can mark the event.
     */
    public void setHandled() {
    	super.setHandled();
    }
    
    /**
     * Returns this so a caller can chain further calls on the same event. HandleException is the
     * declared way an unhandled event fails.
     */
    public AccountEvent2 dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }


    protected void accept(EventHandler handler) {
        ((AccountEvent2Handler) handler).handle(this);
    }
}
