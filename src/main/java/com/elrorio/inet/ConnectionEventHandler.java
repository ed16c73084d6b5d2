/*
 * Callback contract for handlers that receive a ConnectionEvent through onConnectionEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ConnectionEventHandler extends EventHandler {

    void onConnectionEvent(ConnectionEvent event);
}
