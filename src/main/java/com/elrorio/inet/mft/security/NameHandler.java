/*
 * Receiver contract for NameEvent; the event casts each handler to this interface and calls
 * onName.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface NameHandler extends EventHandler {
    void onName(NameEvent event);
}
