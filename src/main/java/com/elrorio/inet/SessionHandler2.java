package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionHandler2 extends EventHandler {
    void handle(NamedRequest request);
}
