package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler type whose one method takes a ValueEvent event.
 */
public interface ValueEventListener extends EventHandler {
    void handleEvent(ValueEvent event);
}
