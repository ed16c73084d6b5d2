package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ValueHandler extends EventHandler {
    void onValue(ValueEvent2 event);
}
