package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface VfsDirectoryChangeHandler extends EventHandler {
    public void onDirectoryChanged(VfsDirectoryChangeEvent event);
}
