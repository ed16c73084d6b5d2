package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.util.event.EventHandler;

public interface ConfigurationRequestHandler extends EventHandler {
    void handle(ConfigurationRequest event);
}
