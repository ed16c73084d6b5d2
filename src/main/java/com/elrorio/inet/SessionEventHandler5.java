/*
 * Callback contract for event handlers that receive a NotifyEvent2 through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler5 extends EventHandler {

	public void handle(NotifyEvent2 event);

}
