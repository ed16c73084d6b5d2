/*
 * Event handler contract for receiving IPBlockedEvent notifications.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPBlockedHandler extends EventHandler {
    public void handle(IPBlockedEvent event);
}
