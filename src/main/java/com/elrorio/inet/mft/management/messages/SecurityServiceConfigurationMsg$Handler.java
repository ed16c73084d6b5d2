/*
 * Callback for SecurityServiceConfigurationMsg; the message's accept method invokes handle.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SecurityServiceConfigurationMsg$Handler
    extends EventHandler {

  void handle(SecurityServiceConfigurationMsg message);
}
