package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Listen for status events.
 *
 * @see ContextEvent
 */
public interface StatusListener extends EventHandler {

	void onStatus(ContextEvent event);
}
