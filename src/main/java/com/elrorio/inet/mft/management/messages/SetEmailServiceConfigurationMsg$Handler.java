/*
 * Callback that receives a SetEmailServiceConfigurationMsg dispatched to it by accept.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetEmailServiceConfigurationMsg$Handler extends EventHandler {
  void handle(SetEmailServiceConfigurationMsg message);
}
