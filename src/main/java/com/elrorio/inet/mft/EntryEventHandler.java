/*
 * Callback interface through which EntryEvent instances reach their handlers.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface EntryEventHandler extends EventHandler {

    void handle( EntryEvent entryEvent );

}
