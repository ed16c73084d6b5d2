package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ConnectListener extends EventHandler {
    void onEvent(ConnectEvent event);
}
