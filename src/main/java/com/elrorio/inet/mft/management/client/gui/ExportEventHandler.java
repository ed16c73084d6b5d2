/*
 * Extends EventHandler with one callback that receives a ClientConfig.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ExportEventHandler extends EventHandler {
    void handleEvent(ClientConfig clientConfig);
}
