/*
 * Receives each DeleteResourceMsg that the message's accept method dispatches here.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteResourceMsg$Handler extends EventHandler {
   void handle(DeleteResourceMsg message);
}
