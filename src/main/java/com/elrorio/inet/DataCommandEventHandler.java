package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of the SFTP FSTAT request.
 */
public interface DataCommandEventHandler extends EventHandler {
    void onDataCommand(DataCommand4 event);
}
