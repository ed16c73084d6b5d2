package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NamedRequestHandler extends EventHandler {
    void handle(NamedRequestMessage event);
}
