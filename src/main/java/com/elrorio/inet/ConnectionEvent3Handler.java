package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ConnectionEvent3Handler extends EventHandler {
    void handle(ConnectionEvent3 event);
}
