package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ValueEventHandler2 extends EventHandler {
    void handleNoParameterCommand(NoParameterCommand command);
}
