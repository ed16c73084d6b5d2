package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ServiceLifecycle extends EventHandler {

    void handle(CurrentTimeEvent event);
}
