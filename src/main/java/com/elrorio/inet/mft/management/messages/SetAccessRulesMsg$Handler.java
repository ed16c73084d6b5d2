/*
 * Callback for SetAccessRulesMsg; the message's accept method invokes handle.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetAccessRulesMsg$Handler
    extends EventHandler {

  void handle(SetAccessRulesMsg message);
}
