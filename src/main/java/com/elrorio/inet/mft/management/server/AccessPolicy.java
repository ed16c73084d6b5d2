package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface AccessPolicy extends EventHandler {
    void handle(TimeoutEvent event);
}
