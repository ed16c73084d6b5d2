/*
 * Callback type that TestAuthenticationServiceMsg.accept casts its handler to and invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface TestAuthenticationServiceMsg$Handler extends EventHandler {
    void handle(TestAuthenticationServiceMsg init);
}
