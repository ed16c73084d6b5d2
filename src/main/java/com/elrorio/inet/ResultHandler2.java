package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>BlockEvent</code> events.
 *
 * @see BlockEvent
 */
public interface ResultHandler2 extends EventHandler {
  /**
   * Handles the event.
   *
   * @param event the event to handle
   */
  void handleBlock(BlockEvent event);
}
