package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ManagerEventListener extends EventHandler {

    void handleManagerConnected(ManagerConnectedEvent event);
}
