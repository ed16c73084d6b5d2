/*
 * Defines an event handler whose single callback receives a ClientFlags value.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ResourceHandler extends EventHandler {

    void onResource(ClientFlags flags);

}
