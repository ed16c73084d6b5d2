/*
 * Callback contract for event handlers that receive FileEvent instances.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.FileEvent;
import com.elrorio.util.event.EventHandler;

public interface FileEventHandler extends EventHandler {

    /**
     * Handles a {@link FileEvent}.
     */
    void handle(FileEvent ev);
}
