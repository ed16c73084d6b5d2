package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventListener extends EventHandler
{
    void handle(SessionEvent evt);
}
