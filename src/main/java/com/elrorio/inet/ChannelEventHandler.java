package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelEventHandler extends EventHandler {
    /**
     * Handles events of type <code>BinaryDataEvent</code>.
     *
     * @param event a <code>BinaryDataEvent</code> object
     */
    void handleEvent(BinaryDataEvent event);
}
