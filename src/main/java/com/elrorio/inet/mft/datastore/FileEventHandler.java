package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface FileEventHandler extends EventHandler {

    void handle(GroupDeletedEvent event);
}
