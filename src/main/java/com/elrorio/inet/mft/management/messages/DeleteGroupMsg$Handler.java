/*
 * Receives each DeleteGroupMsg that the message's accept method dispatches here.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteGroupMsg$Handler extends EventHandler {
   void handle(DeleteGroupMsg message);
}
