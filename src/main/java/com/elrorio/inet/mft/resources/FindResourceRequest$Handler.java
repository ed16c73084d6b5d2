package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventHandler;

public interface FindResourceRequest$Handler extends EventHandler {

    void handle(FindResourceRequest request);
}
