/*
 * Receiver interface that DefaultConfigurationsMsg.accept calls to deliver itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DefaultConfigurationsMsg$Handler extends EventHandler {
   void handle(DefaultConfigurationsMsg msg);
}
