/*
 * Callback for SearchingServiceConfigurationMsg; the message's accept method invokes handle.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SearchingServiceConfigurationMsg$Handler
    extends EventHandler {

  void handle(SearchingServiceConfigurationMsg message);
}
