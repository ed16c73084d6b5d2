package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link KeystoreRequest} (KeystoreService).
 */
public interface KeystoreRequestHandler extends EventHandler {
    void handle(KeystoreRequest request);
}
