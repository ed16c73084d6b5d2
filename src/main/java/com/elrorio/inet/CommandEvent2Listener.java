package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The listener for the {@link CommandEvent2} event.
 */

public interface CommandEvent2Listener extends EventHandler {

    /**
     * Invoked when a {@link CommandEvent2} occurs.
     *
     * @param event
     *             instance of {@link CommandEvent2} event.
     */
    void onEvent(CommandEvent2 event);
}
