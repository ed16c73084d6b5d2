package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The listener for the {@link TimestampedEvent} event.
 */

public interface TimestampedEventListener extends EventHandler {

    /**
     * Invoked when a {@link TimestampedEvent} occurs.
     *
     * @param event
     *              instance of {@link TimestampedEvent} event.
     */
    void onEvent(TimestampedEvent event);
}
