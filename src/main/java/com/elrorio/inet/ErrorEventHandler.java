/*
 * Callback contract for event handlers that receive a ByteStringPairMessage through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ErrorEventHandler extends EventHandler {

	public void handle(ByteStringPairMessage event);

}
