/*
 * Receives DirectoryMonitorStartedEvent instances through its single handle method.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorStartedEventHandler extends EventHandler {
    void handle(DirectoryMonitorStartedEvent event);
}
