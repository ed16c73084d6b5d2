package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface PropertyEventHandler extends EventHandler
{
	public void handleEdit(PropertyEditEvent event);
}
