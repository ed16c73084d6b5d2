package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/**
 * Callback through which a handler receives a dispatched SyncServerStateMsg.
 */
public interface SyncServerStateMsg$Handler extends EventHandler {
   void handle(SyncServerStateMsg message);
}
