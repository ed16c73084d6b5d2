/*
 * Event handler type whose single callback receives an EventPayload through handle32.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ServerEventHandler extends EventHandler {
    void handle32(EventPayload payload);
}
