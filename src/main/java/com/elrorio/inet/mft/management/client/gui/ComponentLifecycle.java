/*
 * An event-handler interface whose implementers receive MessageEvent instances through
 * handleEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ComponentLifecycle extends EventHandler {

  void handleEvent(MessageEvent event);

}
