package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CommandEventHandler extends EventHandler {
	void handle(KeyStoreEvent event);
}
