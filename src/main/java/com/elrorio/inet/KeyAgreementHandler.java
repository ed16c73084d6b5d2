package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Processes <code>KeyAgreementMessage</code> instances.
 *
 * @see KeyAgreementMessage
 */
public interface KeyAgreementHandler extends EventHandler {
  /**
   * Handles the passed <code>KeyAgreementMessage</code>.
   *
   * @param event the event to handle
   */
  void handleKeyAgreement(KeyAgreementMessage event);
}
