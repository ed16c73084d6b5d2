/*
 * Listener whose single callback takes an ExceptionEvent, on which it may call setError.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ExceptionEventHandler extends EventHandler {

    void handle(ExceptionEvent event);
}
