/*
 * Callback that SetSecurityServiceConfigurationMsg.accept invokes with the message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetSecurityServiceConfigurationMsg$Handler extends EventHandler {
  
  public void handle(SetSecurityServiceConfigurationMsg event);
}
