package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface AccountEventListener extends EventHandler {

    void handle(AccountUpdatedEvent event);
}
