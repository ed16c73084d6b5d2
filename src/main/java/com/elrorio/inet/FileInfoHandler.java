package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>StatusEvent3</code> events.
 *
 * @see StatusEvent3
 */
public interface FileInfoHandler extends EventHandler {
  /**
   * Handles the status event.
   *
   * @param event the event to handle
   */
  void handle(StatusEvent3 event);
}
