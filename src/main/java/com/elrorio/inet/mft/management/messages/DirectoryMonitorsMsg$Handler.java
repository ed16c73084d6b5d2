package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/**
 * Receives a DirectoryMonitorsMsg when that message is dispatched through accept.
 */
public interface DirectoryMonitorsMsg$Handler extends EventHandler {
    public void handle(DirectoryMonitorsMsg msg);
}
