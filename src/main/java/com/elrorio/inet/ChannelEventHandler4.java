/*
 * Callback contract for event handlers that receive a ChannelEvent through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelEventHandler4 extends EventHandler {

	public void handle(ChannelEvent event);

}
