package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface DomainEventHandler extends EventHandler {

    void handle(GroupUpdatedEvent event);
}
