package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * <code>EventHandler</code> used to listen for {@link com.elrorio.inet.DecryptEvent} events.
 */
public interface ChannelEventHandler2 extends EventHandler {

    /**
     * Handles the specified event.
     * @param event object describing the event that occurred
     */
    void handle11(DecryptEvent event);
}
