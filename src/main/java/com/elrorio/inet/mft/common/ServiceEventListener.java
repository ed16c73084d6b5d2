package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventListener extends EventHandler {

    void handle(DomainStartedEvent event);
}
