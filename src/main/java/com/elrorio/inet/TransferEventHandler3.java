package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * TransferEventHandler3 interface is implemented by classes
 * which handle transfer events.
 * 
 */
public interface TransferEventHandler3 extends EventHandler {

  /**
   * Handle transfer event.
   * 
   * @param event
   *             event object.
   */
  public void handleTransfer(TextMessage2 event);

}
