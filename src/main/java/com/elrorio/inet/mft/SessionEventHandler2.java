/*
 * Listener interface whose single callback takes a ReportEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler2 extends EventHandler {

    void handle(ReportEvent event);
}
