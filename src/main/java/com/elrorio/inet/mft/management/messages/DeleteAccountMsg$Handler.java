/*
 * Receiver interface that DeleteAccountMsg.accept calls to deliver itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteAccountMsg$Handler extends EventHandler {
   void handle(DeleteAccountMsg msg);
}
