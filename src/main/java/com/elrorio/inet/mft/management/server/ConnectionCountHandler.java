package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConnectionCountHandler extends EventHandler {
    void handleConnectionCount(ConnectionCountRequest event);
}
