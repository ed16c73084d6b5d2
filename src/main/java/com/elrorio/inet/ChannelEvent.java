package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An event of an SSH session channel, handled by {@link ChannelEventHandler4}s.
 */
public class ChannelEvent extends AbstractHandledEvent {

    public ChannelEvent(ConnectionContext context) {
        super(context);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ChannelEventHandler4) handler).handle(this);
    }
}
