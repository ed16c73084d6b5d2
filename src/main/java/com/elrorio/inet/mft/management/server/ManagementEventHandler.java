/*
 * Contract for receivers notified when a DomainAddedEvent is dispatched through the event context.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ManagementEventHandler extends EventHandler {
    void handle(DomainAddedEvent event);
}
