/*
 * Callback type that GetDirectoryMonitorsMsg.accept casts its handler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetDirectoryMonitorsMsg$Handler extends EventHandler {
   void handle(GetDirectoryMonitorsMsg message);
}
