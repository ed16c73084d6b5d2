package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface LogUpdatedHandler extends EventHandler {

    void handle(LogUpdatedEvent event);
}
