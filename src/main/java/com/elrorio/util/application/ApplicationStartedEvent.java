/*
 * Start notification: fire hands the event to the inherited iterateHandlers, and accept casts each
 * handler it receives to the separate ApplicationStartedEvent$Handler interface.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Issues after the application is started.
 */
public class ApplicationStartedEvent extends AbstractEvent {

    /**
     * Construct event
     *
     * @param eventContext context
     */
    public ApplicationStartedEvent(EventContext eventContext) {
        super(eventContext);
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Any other handler type fails at this cast with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ApplicationStartedEvent$Handler) handler).handle(this);
    }
}
