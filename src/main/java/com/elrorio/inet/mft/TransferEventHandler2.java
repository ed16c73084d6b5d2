/*
 * Listener interface whose single callback takes a ReportsEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler2 extends EventHandler {

    void handle(ReportsEvent event);
}
