/*
 * Listener interface whose single callback takes a FileEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface FileEventHandler extends EventHandler {

    void handle(FileEvent event);
}
