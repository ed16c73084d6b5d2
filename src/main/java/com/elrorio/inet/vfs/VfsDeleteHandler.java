package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface VfsDeleteHandler extends EventHandler {
    public void onDelete(VfsDeleteEvent event);
}
