/*
 * Event whose fire method runs AbstractEvent.iterateHandlers, which passes each handler to accept;
 * accept casts the handler to NotifyEventListener and calls onNotify.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class NotifyEvent extends AbstractEvent {

    public NotifyEvent(EventContext context) {
        super(context);
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((NotifyEventListener) handler).onNotify(this);
    }
}
