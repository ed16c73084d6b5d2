package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface VfsDirectoryCreateHandler extends EventHandler {
    public void onDirectoryCreated(VfsDirectoryCreateEvent event);
}
