package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SessionEvent} events.
 */
public interface ShutdownHandler
extends EventHandler
{

    void handle(SessionEvent event);

}
