/*
 * Callback contract for handlers notified with an EncodedMessage through onTransferEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler5 extends EventHandler {

    void onTransferEvent(EncodedMessage event);
}
