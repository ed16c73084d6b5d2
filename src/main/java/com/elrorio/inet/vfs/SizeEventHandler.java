package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface SizeEventHandler extends EventHandler {
    public void onUploaded(SizeEvent event);
}
