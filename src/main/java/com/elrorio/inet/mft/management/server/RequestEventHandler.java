/*
 * Declares the callback that handlers implement to receive RequestEvent objects.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface RequestEventHandler extends EventHandler {
    void handle(RequestEvent event);
}
