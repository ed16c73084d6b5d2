package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface VfsDownloadAbortedHandler extends EventHandler {
    public void onDownloadAborted(VfsDownloadAbortedEvent event);
}
