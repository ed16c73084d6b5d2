package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SubsystemRequestHandler extends EventHandler {
    void onSubsystemRequest(SubsystemRequest event);
}
