/*
 * Listener interface whose single callback takes a RecordEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ConnectionEventHandler extends EventHandler {

    void handle(RecordEvent event);
}
