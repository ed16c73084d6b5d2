/*
 * Callback type that QuitMsg.accept casts its handler to and then calls.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface QuitMsg$Handler
        extends EventHandler {
    public void handle(QuitMsg quitMsg);
}
