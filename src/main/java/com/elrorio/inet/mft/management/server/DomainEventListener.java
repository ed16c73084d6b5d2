package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface DomainEventListener extends EventHandler {
    void handleDomainDirectoryRequest(ServiceFileEvent event);
}
