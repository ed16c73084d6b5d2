/*
 * Callback that SetSearchingServiceConfigurationMsg.accept invokes with the message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetSearchingServiceConfigurationMsg$Handler extends EventHandler {
  
  public void handle(SetSearchingServiceConfigurationMsg event);
}
