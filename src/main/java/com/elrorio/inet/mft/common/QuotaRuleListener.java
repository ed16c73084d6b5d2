package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface QuotaRuleListener extends EventHandler {

    void handle(FileUploadEventSink request);
}
