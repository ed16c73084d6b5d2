/*
 * Carries a message that passed Assert.isValidString to handlers, each cast as
 * NotificationEventHandler. Since this event has no result setter, a handler must call setHandled
 * itself, or dispatch throws HandleException from assertHandled.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class NotificationEvent extends AbstractEvent {


    private final String message;


    public NotificationEvent(EventContext context, String message) {
        super(context);
        Assert.isValidString(message);
        this.message = message;
    }


    public String getMessage() {
        return message;
    }


    /**
     * Widens setHandled to public so handlers can mark this event handled directly.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }


    public NotificationEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((NotificationEventHandler) handler).handle(this);
    }
}
