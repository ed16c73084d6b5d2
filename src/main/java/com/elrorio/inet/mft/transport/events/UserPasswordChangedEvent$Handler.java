/*
 * Callback contract that UserPasswordChangedEvent.accept casts its handler to.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventHandler;

public interface UserPasswordChangedEvent$Handler extends EventHandler {
		void handle(UserPasswordChangedEvent event);
	}
