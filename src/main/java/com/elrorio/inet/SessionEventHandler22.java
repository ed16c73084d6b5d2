/*
 * Callback contract for event handlers that receive a CredentialsEvent through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler22 extends EventHandler {

	public void handle(CredentialsEvent event);

}
