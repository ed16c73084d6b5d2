/*
 * Listener interface whose single callback takes a DocumentConversionEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface LockEventHandler extends EventHandler {

    void handle(DocumentConversionEvent event);
}
