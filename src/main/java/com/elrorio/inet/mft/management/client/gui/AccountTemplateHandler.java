package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface AccountTemplateHandler extends EventHandler {
    void handle(AccountTemplateEvent event);
}
