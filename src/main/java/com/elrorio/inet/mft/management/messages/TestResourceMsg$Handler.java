/*
 * Callback type that TestResourceMsg.accept casts its handler to and invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface TestResourceMsg$Handler extends EventHandler {
    void handle(TestResourceMsg init);
}
