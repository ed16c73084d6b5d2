package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ClientEventListener extends EventHandler {

    void handle(DomainStoppedEvent event);
}
