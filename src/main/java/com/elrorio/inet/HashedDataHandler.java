package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of the SFTP FSETSTAT request.
 */
public interface HashedDataHandler extends EventHandler {
    void handle(HashedDataMessage event);
}
