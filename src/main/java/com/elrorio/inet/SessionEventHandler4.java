package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler callback interface for events of type <code>IndexedDataCommand</code>.
 *
 * @see IndexedDataCommand
 */
public interface SessionEventHandler4 extends EventHandler {
    void handle(IndexedDataCommand event);
}
