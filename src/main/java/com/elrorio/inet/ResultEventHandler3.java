package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of the SFTP OPEN request.
 */
public interface ResultEventHandler3 extends EventHandler {
    void handleResult(FlaggedDataMessage event);
}
