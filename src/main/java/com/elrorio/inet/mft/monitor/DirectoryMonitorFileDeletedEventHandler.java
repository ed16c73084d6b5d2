/*
 * Receives each file-deleted event; DirectoryMonitorFileDeletedEvent.accept casts to this type.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorFileDeletedEventHandler extends EventHandler {

    void handle(DirectoryMonitorFileDeletedEvent event);

}
