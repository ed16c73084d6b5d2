package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StringMessageHandler extends EventHandler {
    void handle(StringMessage event);
}
