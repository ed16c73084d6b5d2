package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of the SFTP STAT request.
 */
public interface DataEventHandler2 extends EventHandler {
    void onData(TextMessage3 event);
}
