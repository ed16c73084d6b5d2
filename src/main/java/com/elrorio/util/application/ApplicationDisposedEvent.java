package com.elrorio.util.application;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Issues after the application is disposed.
 */
public class ApplicationDisposedEvent extends AbstractEvent {

    /**
     * Construct event
     *
     * @param eventContext context
     */
    public ApplicationDisposedEvent(EventContext eventContext) {
        super(eventContext);
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Receives {@link ApplicationDisposedEvent} objects.
     */
    public interface Handler extends EventHandler {

        void handle(ApplicationDisposedEvent event);

    }
}
