package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ActivityListener extends EventHandler {

    void handleActionExecuted(ActionExecutedEvent event);
}
