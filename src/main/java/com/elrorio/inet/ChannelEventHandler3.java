package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler callback interface for events of type <code>ChannelCloseMessage</code>.
 *
 * @see ChannelCloseMessage
 */
public interface ChannelEventHandler3 extends EventHandler {
    void handle(ChannelCloseMessage event);
}
