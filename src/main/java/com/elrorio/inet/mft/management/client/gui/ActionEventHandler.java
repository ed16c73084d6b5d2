/*
 * Handler contract for receiving a ServiceEvent from the event framework.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ActionEventHandler extends EventHandler
{
	public void handle(ServiceEvent event);
}
