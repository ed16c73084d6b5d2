/*
 * Listener interface whose single callback takes an ItemEvent2.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface SyncEventHandler extends EventHandler {

    void handle(ItemEvent2 event);
}
