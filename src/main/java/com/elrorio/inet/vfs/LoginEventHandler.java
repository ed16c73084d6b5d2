/*
 * Called with each LoginEvent from LoginEvent.accept while complete runs the handlers.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface LoginEventHandler extends EventHandler {

	public void handle(LoginEvent event);

}
