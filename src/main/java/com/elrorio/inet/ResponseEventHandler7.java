package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler callback interface for events of type <code>PublicKeyRequest</code>.
 *
 * @see PublicKeyRequest
 */
public interface ResponseEventHandler7 extends EventHandler {
    void handle(PublicKeyRequest event);
}
