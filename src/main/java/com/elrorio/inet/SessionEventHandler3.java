/*
 * Handler contract for receiving HandlerEvent instances through handleSession.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler3 extends EventHandler {
    void handleSession(HandlerEvent event);
}
