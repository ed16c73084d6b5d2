package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler2 extends EventHandler {

    public abstract void handleResponse(DataEvent2 dataEvent);
}
