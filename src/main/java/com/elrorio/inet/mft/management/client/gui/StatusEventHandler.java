/*
 * Handler contract for StatusEvent2, declaring handleStatus.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler extends EventHandler {
    void handleStatus(StatusEvent2 event);
}
