/*
 * Callback for SetDBDriversMsg; the message's accept method invokes handle.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetDBDriversMsg$Handler
    extends EventHandler {

  void handle(SetDBDriversMsg message);
}
