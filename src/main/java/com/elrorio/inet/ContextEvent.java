/*
 * Event that pairs a ServiceContext with a required ChannelConnection and is dispatched to
 * StatusListener handlers. handle runs iterateHandlers and then assertHandled, and returns the
 * event itself so calls can be chained.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ContextEvent extends AbstractHandledEvent {
    private final ChannelConnection context;

    public ContextEvent(ServiceContext context, ChannelConnection connection) {
        super(context);
        Assert.notNull(connection);
        this.context = connection;
    }

    public ChannelConnection getConnection() {
        return context;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public ContextEvent handle() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StatusListener)handler).onStatus(this);
    }
}
