package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface LifecycleEventListener extends EventHandler {

    void handle(ExternalFileUploadEvent event);
}
