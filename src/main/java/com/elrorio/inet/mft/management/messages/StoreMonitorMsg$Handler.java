/*
 * Callback a handler implements to receive a dispatched StoreMonitorMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreMonitorMsg$Handler extends EventHandler {
   void handle(StoreMonitorMsg message);
}
