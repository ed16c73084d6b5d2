package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceFactoryListener extends EventHandler {
    void handle(ServiceClassLookup event);
}
