package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface WebConfigurationQueryHandler extends EventHandler {
    void handle(WebConfigurationQuery query);
}
