/*
 * Callback type that GetWebConfigurationMsg.accept casts its EventHandler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetWebConfigurationMsg$Handler extends EventHandler {
    public void handle(GetWebConfigurationMsg message);
}
