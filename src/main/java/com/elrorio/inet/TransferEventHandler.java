/*
 * Callback contract for events of type TextMessage, through handleTransfer.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler extends EventHandler {
    void handleTransfer(TextMessage event);
}
