/*
 * Receives each file-added event; DirectoryMonitorFileAddedEvent.accept casts to this type.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorFileAddedEventHandler extends EventHandler {

    void handle(DirectoryMonitorFileAddedEvent event);

}
