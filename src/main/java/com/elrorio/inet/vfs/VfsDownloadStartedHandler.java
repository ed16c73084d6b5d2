package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface VfsDownloadStartedHandler extends EventHandler {
    public void onDownloadStarted(VfsDownloadStartedEvent event);
}
