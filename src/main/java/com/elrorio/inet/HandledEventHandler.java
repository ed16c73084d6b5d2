package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface HandledEventHandler extends EventHandler {

    void handleEvent(HandledEvent3 event);

}
