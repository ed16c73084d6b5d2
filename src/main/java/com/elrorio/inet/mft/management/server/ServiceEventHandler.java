package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler extends EventHandler {
    void handle(DescriptorCollectionEvent event);
}
