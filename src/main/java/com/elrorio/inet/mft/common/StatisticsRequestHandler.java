package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface StatisticsRequestHandler extends EventHandler {

    void handle(FileUploadEventSink request);
}
