package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationHandler extends EventHandler {
    void handle(ConfigurationEvent event);
}
