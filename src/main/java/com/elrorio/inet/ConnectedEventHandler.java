/*
 * Event handler contract with one callback that receives a ConnectedEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ConnectedEventHandler extends EventHandler {

    void handle35(ConnectedEvent event);
}
