package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Interface implemented by classes that listen to {@link DispatchEvent}s.
 */
public interface TransferEventHandler6 extends EventHandler {

    /**
     * Handles the specified event.
     * @param event source of the event
     */
    void handle(DispatchEvent event);
}
