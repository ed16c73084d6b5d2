/*
 * Receives DirectoryMonitorErrorEvent instances through its single handle method.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorErrorEventHandler extends EventHandler {
    void handle(DirectoryMonitorErrorEvent event);
}
