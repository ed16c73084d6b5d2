package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ListEventHandler extends EventHandler {
    public void onUploadStarted(ListEvent event);
}
