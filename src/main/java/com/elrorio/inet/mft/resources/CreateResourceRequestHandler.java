package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventHandler;

public interface CreateResourceRequestHandler extends EventHandler {

    void handle(CreateResourceRequest request);
}
