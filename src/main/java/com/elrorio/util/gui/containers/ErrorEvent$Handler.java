package com.elrorio.util.gui.containers;

import com.elrorio.util.event.EventHandler;

public interface ErrorEvent$Handler extends EventHandler {
    void handle(ErrorEvent event);
}
