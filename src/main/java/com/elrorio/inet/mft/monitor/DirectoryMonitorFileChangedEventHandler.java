/*
 * Receives each file-changed event; DirectoryMonitorFileChangedEvent.accept casts to this type.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorFileChangedEventHandler extends EventHandler {

    void handle(DirectoryMonitorFileChangedEvent event);

}
