/*
 * Callback type that WebConfigurationMsg.accept casts its handler to and invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface WebConfigurationMsg$Handler extends EventHandler {
    void handle(WebConfigurationMsg init);
}
