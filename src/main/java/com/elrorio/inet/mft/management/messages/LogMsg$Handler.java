/*
 * Callback that receives a LogMsg when that message's accept dispatches to a handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface LogMsg$Handler extends EventHandler {
    void handle(LogMsg m);
}
