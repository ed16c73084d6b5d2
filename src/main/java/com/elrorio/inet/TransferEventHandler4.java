/*
 * Handler contract for receiving ValidStringCommand events through handleTransfer.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler4 extends EventHandler {
    void handleTransfer(ValidStringCommand event);
}
