package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The interface to receive the {@link ByteArrayEvent} events.
 *
 * @see ByteArrayEvent
 */

public interface ByteArrayEventListener extends EventHandler {

    /**
     * Invoked on receiving the {@link ByteArrayEvent}.
     *
     * @param event
     *              instance of {@link ByteArrayEvent} event.
     */

    void onEvent(ByteArrayEvent event);
}
