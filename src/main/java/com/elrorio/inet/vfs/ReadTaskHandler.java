package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ReadTaskHandler extends EventHandler {
    public void onDownloaded(ReadTask event);
}
