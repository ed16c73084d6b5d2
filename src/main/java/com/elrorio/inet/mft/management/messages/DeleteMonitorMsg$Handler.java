/*
 * Receives each DeleteMonitorMsg that the message's accept method dispatches here.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteMonitorMsg$Handler extends EventHandler {
   void handle(DeleteMonitorMsg message);
}
