/*
 * Callback that SetTransportServicesMsg.accept invokes with the message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetTransportServicesMsg$Handler extends EventHandler {
  
  public void handle(SetTransportServicesMsg event);
}
