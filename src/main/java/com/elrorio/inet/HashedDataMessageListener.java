package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler type whose one method takes a HashedDataMessage event.
 */
public interface HashedDataMessageListener extends EventHandler {
    void handleEvent(HashedDataMessage event);
}
