/*
 * Event handler type whose one method takes a ChannelDataMessage event.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelDataMessageListener extends EventHandler {
    void handleEvent(ChannelDataMessage event);
}
