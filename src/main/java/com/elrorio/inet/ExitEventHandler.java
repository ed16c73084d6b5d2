package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ExitEventHandler extends EventHandler {

    void onEvent(NoParameterEvent event);
}
