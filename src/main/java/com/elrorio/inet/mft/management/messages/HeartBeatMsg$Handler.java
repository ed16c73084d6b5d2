/*
 * Callback type that HeartBeatMsg.accept casts its EventHandler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface HeartBeatMsg$Handler extends EventHandler {
    public void handle(HeartBeatMsg message);
}
