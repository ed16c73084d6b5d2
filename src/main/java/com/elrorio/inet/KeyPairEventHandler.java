package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>KeyPairEvent</code>s: supplies the host key pair.
 */
public interface KeyPairEventHandler extends EventHandler {

    void onKeyPairEvent(KeyPairEvent event);
}
