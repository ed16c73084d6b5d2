package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ManagerStatusListener extends EventHandler {

    void handleManagerDisconnected(ManagerDisconnectedEvent event);
}
