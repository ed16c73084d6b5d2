package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ManagedTemplate extends EventHandler {
    void handle(ServiceEvent event);
}
