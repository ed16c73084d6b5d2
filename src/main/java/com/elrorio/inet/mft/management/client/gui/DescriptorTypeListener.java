package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface DescriptorTypeListener extends EventHandler
{
	public void handle(DescriptorBuilder builder);
}
