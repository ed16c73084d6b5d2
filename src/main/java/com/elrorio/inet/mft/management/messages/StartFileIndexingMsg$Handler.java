/*
 * Callback that StartFileIndexingMsg.accept casts its handler to and invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StartFileIndexingMsg$Handler extends EventHandler {

    void handle(StartFileIndexingMsg msg);
}
