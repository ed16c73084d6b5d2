/*
 * Callback type that GetLicenseMsg.accept casts a handler to before dispatching.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetLicenseMsg$Handler extends EventHandler {

    void handle(GetLicenseMsg msg);

}
