/*
 * Callback contract for receiving error events carried as FlaggedDataCommand objects.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ErrorEventHandler2 extends EventHandler {
    void onErrorEvent(FlaggedDataCommand event);
}
