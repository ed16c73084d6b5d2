package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Listen for presence of a message object.
 */
public interface MessageListener extends EventHandler {

  /**
   * Handle a message event.
   *
   * @param event the FileListing that was received.
   */
  void onMessage(FileListing event);
}
