/*
 * Callback that SetWebConfigurationMsg.accept casts its handler to and invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetWebConfigurationMsg$Handler extends EventHandler {

    void handle(SetWebConfigurationMsg msg);
}
