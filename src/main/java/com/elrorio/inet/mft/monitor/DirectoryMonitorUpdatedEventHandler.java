/*
 * Receives DirectoryMonitorUpdatedEvent; the event's accept method casts to this type.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorUpdatedEventHandler extends EventHandler {
    void handle(DirectoryMonitorUpdatedEvent event);
}
