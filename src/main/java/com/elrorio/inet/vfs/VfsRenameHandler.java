package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface VfsRenameHandler extends EventHandler {
    public void onFileRenamed(VfsRenameEvent event);
}
