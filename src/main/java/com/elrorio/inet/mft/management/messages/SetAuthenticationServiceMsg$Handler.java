/*
 * Callback for SetAuthenticationServiceMsg; the message's accept method invokes handle.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetAuthenticationServiceMsg$Handler
    extends EventHandler {

  void handle(SetAuthenticationServiceMsg message);
}
