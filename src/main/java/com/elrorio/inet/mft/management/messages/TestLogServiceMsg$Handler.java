/*
 * Callback type that TestLogServiceMsg.accept casts its handler to and invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface TestLogServiceMsg$Handler extends EventHandler {
    void handle(TestLogServiceMsg init);
}
