/*
 * Event handler contract for receiving IpAccessRulesRequestEvent instances through
 * handleAccountEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface AccountEventHandler extends EventHandler {
	void handleAccountEvent(IpAccessRulesRequestEvent event);
}
