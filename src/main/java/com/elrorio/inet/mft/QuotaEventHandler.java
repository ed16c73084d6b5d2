/*
 * Listener interface whose single callback takes a PanelEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface QuotaEventHandler extends EventHandler {

    void handle(PanelEvent event);
}
