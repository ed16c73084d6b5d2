/*
 * Callback interface for handlers that receive a GroupEvent through onTransferEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler extends EventHandler {


    void onTransferEvent(GroupEvent event);
}
