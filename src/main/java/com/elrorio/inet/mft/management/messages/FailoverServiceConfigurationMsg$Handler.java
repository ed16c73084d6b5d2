package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/**
 * Receives a FailoverServiceConfigurationMsg when that message is dispatched through accept.
 */
public interface FailoverServiceConfigurationMsg$Handler extends EventHandler {
    public void handle(FailoverServiceConfigurationMsg msg);
}
