/*
 * Callback contract that UserLogoutEvent.accept casts its handler to.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventHandler;

public interface UserLogoutEvent$Handler extends EventHandler {
		void handle(UserLogoutEvent event);
	}
