/*
 * Callback type that GetDefaultConfigurationsMsg.accept casts its handler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetDefaultConfigurationsMsg$Handler extends EventHandler {
   void handle(GetDefaultConfigurationsMsg message);
}
