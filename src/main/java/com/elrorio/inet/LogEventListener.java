package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler type whose one method takes a LogEvent event.
 */
public interface LogEventListener extends EventHandler {
    void handleEvent(LogEvent event);
}
