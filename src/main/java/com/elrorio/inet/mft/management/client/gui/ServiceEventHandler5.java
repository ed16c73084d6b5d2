package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler5 extends EventHandler {
    void handleServiceEvent(ThemeChangeRequest request);
}
