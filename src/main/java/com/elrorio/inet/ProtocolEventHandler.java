/*
 * Adds handleProtocolEvent, which takes a ProtocolEvent, to the generic EventHandler type.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolEvent;
import com.elrorio.util.event.EventHandler;

public interface ProtocolEventHandler extends EventHandler {
    void handleProtocolEvent(ProtocolEvent event);
}
