/*
 * Callback that SetRestrictionServicesMsg.accept invokes with the message itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetRestrictionServicesMsg$Handler extends EventHandler {
  
  public void handle(SetRestrictionServicesMsg event);
}
