package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventHandler;

public interface DeleteResourceRequest$Handler extends EventHandler {

    void handle(DeleteResourceRequest request);
}
