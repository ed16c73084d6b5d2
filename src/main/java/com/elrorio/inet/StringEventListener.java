package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StringEventListener extends EventHandler
{
    void handle(StringEvent evt);
}
