package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>TextCommand</code> events.
 */
public interface TextCommandHandler extends EventHandler {
  /**
   * Handles the event.
   *
   * @param command the event to handle
   */
  void handleCommand(TextCommand command);
}
