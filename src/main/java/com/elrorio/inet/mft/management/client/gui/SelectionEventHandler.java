/*
 * Callback contract for handlers that receive resource selection events.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface SelectionEventHandler extends EventHandler {

  public void handleSelection(ResourceEvent event);
}
