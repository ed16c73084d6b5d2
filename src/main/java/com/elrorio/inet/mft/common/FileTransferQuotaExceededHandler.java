package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface FileTransferQuotaExceededHandler extends EventHandler {

    void handle(FileTransferQuotaExceededEvent event);
}
