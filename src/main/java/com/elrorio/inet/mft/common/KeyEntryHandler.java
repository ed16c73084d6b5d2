package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface KeyEntryHandler extends EventHandler {

    void handle(KeyEntryProvider request);
}
