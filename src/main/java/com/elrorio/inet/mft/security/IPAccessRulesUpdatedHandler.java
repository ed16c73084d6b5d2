/*
 * Event handler contract for receiving IPAccessRulesUpdatedEvent notifications.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPAccessRulesUpdatedHandler extends EventHandler {
    public void handle(IPAccessRulesUpdatedEvent event);
}
