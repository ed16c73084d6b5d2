package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * ResponseEventHandler4 interface is implemented by classes
 * which receive response events.
 * 
 */
public interface ResponseEventHandler4 extends EventHandler {

  /**
   * Handle response event.
   * 
   * @param event
   *             event object.
   */
  public void handleResponse(StringValueEvent2 event);

}
