/*
 * Listener interface whose single callback takes a TextEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface PathEventHandler extends EventHandler {

  void handle(TextEvent event);
}
