package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler callback interface for events of type <code>NamedEvent</code>.
 *
 * @see NamedEvent
 */
public interface NamedEventHandler extends EventHandler {
    void handleEvent(NamedEvent event);
}
