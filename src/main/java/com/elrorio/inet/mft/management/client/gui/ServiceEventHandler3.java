package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler3 extends EventHandler {
    void handleUpdate(ResourceEvent2 event);
}
