package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler type whose one method, onNotify, takes a NotifyEvent.
 */
public interface NotifyEventListener extends EventHandler {
    void onNotify(NotifyEvent event);
}
