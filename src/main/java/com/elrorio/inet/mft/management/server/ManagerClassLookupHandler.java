package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ManagerClassLookupHandler extends EventHandler {
    void lookupServiceClass(ManagerClassLookup event);
}
