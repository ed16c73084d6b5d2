/*
 * Contract for event handlers that receive ConfigChangeEvent objects through handleConfigEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigEventListener extends EventHandler {

    void handleConfigEvent(ConfigChangeEvent e);

}
