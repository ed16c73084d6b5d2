package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Implemented by classes which receive request events.
 * 
 */
public interface RequestEventHandler2 extends EventHandler {

  /**
   * Handle request event.
   * 
   * @param event
   *             event object.
   */
  public void handleRequest(StringCommand2 event);

}
