/*
 * Callback contract for handlers that receive a ClosedEvent through onEntry.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface EntryHandler extends EventHandler {
    void onEntry(ClosedEvent entryEvent);
}
