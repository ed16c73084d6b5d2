package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CloseEventHandler extends EventHandler {

    void onEvent(NamedEvent2 event);
}
