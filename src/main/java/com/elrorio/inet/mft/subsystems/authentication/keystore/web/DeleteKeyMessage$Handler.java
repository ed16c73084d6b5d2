/*
 * Callback that a DeleteKeyMessage calls on its handler when accept dispatches it.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface DeleteKeyMessage$Handler extends EventHandler {

    void handle(DeleteKeyMessage msg);
}
