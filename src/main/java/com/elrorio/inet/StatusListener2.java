package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusListener2 extends EventHandler {

    void onStatus(StatusEvent4 event);
}
