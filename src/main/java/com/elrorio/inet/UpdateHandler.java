/*
 * Handler contract for receiving ConnectionEvent2 events through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface UpdateHandler extends EventHandler {
    void handle(ConnectionEvent2 event);
}
