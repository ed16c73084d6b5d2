package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface RequestHandler extends EventHandler {

    void handle(DomainDestroyedEvent event);
}
