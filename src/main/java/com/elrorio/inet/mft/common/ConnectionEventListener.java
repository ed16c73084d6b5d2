package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ConnectionEventListener extends EventHandler {

    void handle(ExternalFileDownloadEvent event);
}
