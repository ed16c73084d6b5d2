/*
 * Callback that a GetPrivateKeyMessage calls on its handler when accept dispatches it.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface GetPrivateKeyMessage$Handler extends EventHandler {

    void handle(GetPrivateKeyMessage msg);
}
