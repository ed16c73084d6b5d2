/*
 * Callback for handlers that receive status packets as DualDataPacket instances.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler extends EventHandler {
  public void handleStatus(DualDataPacket packet);
}
