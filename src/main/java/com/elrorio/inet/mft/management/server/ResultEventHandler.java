/*
 * Declares the callback that handlers implement to receive HttpsSettingsChangedEvent objects.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler extends EventHandler {
    void handle(HttpsSettingsChangedEvent event);
}
