package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface EventTypeCollectorHandler extends EventHandler {
    void handle(EventTypeCollector event);
}
