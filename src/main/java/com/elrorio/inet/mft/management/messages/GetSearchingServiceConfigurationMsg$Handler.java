/*
 * Callback type that GetSearchingServiceConfigurationMsg.accept casts a handler to before calling
 * handle.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetSearchingServiceConfigurationMsg$Handler extends EventHandler {

    void handle(GetSearchingServiceConfigurationMsg msg);

}
