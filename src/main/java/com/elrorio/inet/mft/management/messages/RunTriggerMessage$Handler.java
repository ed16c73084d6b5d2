/*
 * Callback type that RunTriggerMessage.accept casts its handler to and then calls.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface RunTriggerMessage$Handler
        extends EventHandler {
    public void handle(RunTriggerMessage proxyTriggerMessage);
}
