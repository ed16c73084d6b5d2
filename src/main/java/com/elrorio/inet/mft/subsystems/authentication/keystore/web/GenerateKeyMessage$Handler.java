/*
 * Callback that a GenerateKeyMessage calls on its handler when accept dispatches it.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface GenerateKeyMessage$Handler extends EventHandler {

    void handle(GenerateKeyMessage msg);
}
