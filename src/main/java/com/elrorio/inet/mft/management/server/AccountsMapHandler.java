package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface AccountsMapHandler extends EventHandler {
    void handle(AccountsMapRequest request);
}
