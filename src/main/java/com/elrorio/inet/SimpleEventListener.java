package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler type whose one method takes a SimpleEvent event.
 */
public interface SimpleEventListener extends EventHandler {
    void handleEvent(SimpleEvent event);
}
