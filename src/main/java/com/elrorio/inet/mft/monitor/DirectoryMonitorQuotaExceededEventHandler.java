/*
 * Receives quota events; DirectoryMonitorQuotaExceededEvent.accept casts to this type.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorQuotaExceededEventHandler
    extends EventHandler {
    void handle(DirectoryMonitorQuotaExceededEvent event);
}
