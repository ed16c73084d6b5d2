/*
 * Callback contract for event handlers that receive a KeyExchange2 event through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler3 extends EventHandler {

	public void handle(KeyExchange2 event);

}
