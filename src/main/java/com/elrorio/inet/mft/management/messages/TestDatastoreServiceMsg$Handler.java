/*
 * Callback type that TestDatastoreServiceMsg.accept casts its handler to and invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface TestDatastoreServiceMsg$Handler extends EventHandler {
    void handle(TestDatastoreServiceMsg init);
}
