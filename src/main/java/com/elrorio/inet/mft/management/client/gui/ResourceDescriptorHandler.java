package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ResourceDescriptorHandler extends EventHandler {
    void handle(ResourceDescriptorEvent event);
}
