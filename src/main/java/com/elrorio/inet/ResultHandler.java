package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * {@link StringPairMessage} event handler.
 */
public interface ResultHandler extends EventHandler {

    /**
     * Handles {@link StringPairMessage} event.
     * @param event the event
     */
    public void handle(StringPairMessage event);
}
