package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface DeleteRequestHandler extends EventHandler {
    public void handle(DeleteRequest request);
}
