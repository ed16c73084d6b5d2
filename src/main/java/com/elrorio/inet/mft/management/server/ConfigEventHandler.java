/*
 * Contract for event handlers that receive ConfigNotification objects through handleConfigEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigEventHandler extends EventHandler {

    void handleConfigEvent(ConfigNotification e);

}
