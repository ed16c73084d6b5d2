package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler callback interface for events of type <code>CloseEvent</code>.
 *
 * @see CloseEvent
 */
public interface CloseEventHandler2 extends EventHandler {
    void handle(CloseEvent event);
}
