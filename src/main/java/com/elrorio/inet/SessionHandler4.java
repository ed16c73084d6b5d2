package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>RequestEvent2</code> events.
 *
 * @see RequestEvent2
 */
public interface SessionHandler4 extends EventHandler {
  /**
   * Handles the event.
   *
   * @param event the event to handle
   */
  void handle(RequestEvent2 event);
}
