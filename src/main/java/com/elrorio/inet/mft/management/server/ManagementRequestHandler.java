/*
 * Contract for receivers of a ManagementRequest dispatched through the event context.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ManagementRequestHandler extends EventHandler {
    void handle(ManagementRequest event);
}
