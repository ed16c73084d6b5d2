/*
 * Callback contract for event handlers that receive a DataCommand2 event through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler7 extends EventHandler {

	public void handle(DataCommand2 event);

}
