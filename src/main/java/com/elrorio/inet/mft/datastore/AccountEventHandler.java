package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface AccountEventHandler extends EventHandler {

    void handle(AccountDeletedEvent event);
}
