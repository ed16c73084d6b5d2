package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Receives notifications of new message events.
 */

public interface MessageListener2 extends EventHandler {

    /**
     * Handle new message event.
     *
     * @param     messageEvent     message event passed to subscriber.
     */
    void onMessage(MessageEvent2 messageEvent);
}
