package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface EnvironmentRequestHandler extends EventHandler {
    void onEnvironmentRequest(EnvironmentRequest event);
}
