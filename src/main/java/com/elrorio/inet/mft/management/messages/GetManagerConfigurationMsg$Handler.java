/*
 * Callback type that GetManagerConfigurationMsg.accept casts a handler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetManagerConfigurationMsg$Handler extends EventHandler {

    void handle(GetManagerConfigurationMsg msg);

}
