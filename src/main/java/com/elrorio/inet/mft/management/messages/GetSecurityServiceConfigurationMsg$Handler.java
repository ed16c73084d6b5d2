/*
 * Callback type that GetSecurityServiceConfigurationMsg.accept casts its EventHandler to before
 * calling handle.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetSecurityServiceConfigurationMsg$Handler extends EventHandler {
    public void handle(GetSecurityServiceConfigurationMsg message);
}
