/*
 * Receives DirectoryMonitorStoppedEvent instances through its single handle method.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorStoppedEventHandler extends EventHandler {
    void handle(DirectoryMonitorStoppedEvent event);
}
