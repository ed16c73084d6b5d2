/*
 * Callback that receives a KeystoreMsg when that message's accept dispatches to a handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface KeystoreMsg$Handler extends EventHandler {
    void handle(KeystoreMsg m);
}
