/*
 * Callback interface for handlers that receive a ConnectionEvent through onSessionEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler extends EventHandler {


    void onSessionEvent(ConnectionEvent event);
}
