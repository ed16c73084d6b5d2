package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface RestrictDirToggleListener extends EventHandler {
    void handle(ClassRegistrationEvent event);
}
