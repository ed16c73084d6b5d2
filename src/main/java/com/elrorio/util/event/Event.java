package com.elrorio.util.event;

/**
 * An event posted to an {@link EventContext}: offered to every bound handler.
 *
 * @param <H> the handler type
 * @see EventContext#post(Event)
 */
public interface Event<H extends Event.EventHandler> {

    /**
     * Lets the handler process this event.
     *
     * @param handler the handler
     * @param context the context the event was posted to
     */
    void accept(H handler, EventContext context);

    /**
     * A callback interface which receives an {@link Event} object.
     */
    interface EventHandler extends com.elrorio.util.event.EventHandler {
    }

}
