package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Interface implemented by classes that listen to {@link AltLongValueEvent}s.
 */
public interface ResponseEventHandler6 extends EventHandler {

    /**
     * Handles the specified event.
     * @param event information about the event
     */
    void handle(AltLongValueEvent event);
}
