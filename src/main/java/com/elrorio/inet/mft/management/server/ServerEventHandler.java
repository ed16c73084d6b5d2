/*
 * Callback contract for handlers notified of ServerEvent instances.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServerEventHandler extends EventHandler {

    /**
     * Handles a {@link ServerEvent}.
     */
    void onServerEvent(ServerEvent ev);
}
