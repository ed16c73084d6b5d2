package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ResourceEvent} events.
 */
public interface ResourceEventHandler
extends EventHandler
{

    /**
     * Handles resource event.
     *
     * @param resourceEvent resource event instance
     */
    void handleEvent(ResourceEvent resourceEvent);

}
