package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface ClientSettingsRequestHandler extends EventHandler {
    void handle(ClientSettingsRequest request);
}
