package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface CreateRequestHandler extends EventHandler {
    public void handle(CreateRequest request);
}
