/*
 * Callback type that ReplaceServiceMessage.accept casts its handler to and then calls.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface ReplaceServiceMessage$Handler
        extends EventHandler {
    public void handle(ReplaceServiceMessage replaceServiceMessage);
}
