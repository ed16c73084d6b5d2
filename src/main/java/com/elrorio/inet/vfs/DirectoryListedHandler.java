package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface DirectoryListedHandler extends EventHandler {

	void onDirectoryListed(DirectoryListedEvent event);
}
