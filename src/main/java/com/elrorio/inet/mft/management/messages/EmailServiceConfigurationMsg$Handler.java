package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/**
 * Receives an EmailServiceConfigurationMsg when that message is dispatched through accept.
 */
public interface EmailServiceConfigurationMsg$Handler extends EventHandler {
    public void handle(EmailServiceConfigurationMsg msg);
}
