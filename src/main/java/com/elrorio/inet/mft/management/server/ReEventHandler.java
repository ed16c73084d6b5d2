package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ReEventHandler extends EventHandler {
    void handle(DBDriversRequestEvent event);
}
