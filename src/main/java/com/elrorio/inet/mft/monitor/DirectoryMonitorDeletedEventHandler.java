/*
 * Receives DirectoryMonitorDeletedEvent; the event's accept method casts to this type.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorDeletedEventHandler extends EventHandler {

    void handle(DirectoryMonitorDeletedEvent event);
}
