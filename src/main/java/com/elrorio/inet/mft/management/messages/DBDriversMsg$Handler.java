/*
 * Receiver interface that DBDriversMsg.accept calls to deliver itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DBDriversMsg$Handler extends EventHandler {
   void handle(DBDriversMsg msg);
}
