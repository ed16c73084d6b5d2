package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface OkAction extends EventHandler {
    void handle(ManagerClassRegistrationEvent event);
}
