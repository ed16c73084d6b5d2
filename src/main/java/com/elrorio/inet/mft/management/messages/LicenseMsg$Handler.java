/*
 * Callback that receives a LicenseMsg when that message's accept dispatches to a handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface LicenseMsg$Handler extends EventHandler {
    void handle(LicenseMsg m);
}
