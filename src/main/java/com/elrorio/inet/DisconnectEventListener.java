package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The listener for the {@link DisconnectEvent} event.
 */

public interface DisconnectEventListener extends EventHandler {

    /**
     * Invoked when a {@link DisconnectEvent} occurs.
     *
     * @param event
     *             instance of {@link DisconnectEvent} event.
     */
    void onEvent(DisconnectEvent event);
}
